/*
 * Renders one course row of the home list and opens that course's detail screen on a tap. The
 * row's text and image are filled by the shared FragmentHomeAdapter.setCourseData. This holder
 * only decides whether the divider under the row shows, based on what follows it in the outer
 * adapter's list. The bean from the latest bind is kept so that the click handler, attached to the
 * child view with id item, can read its cid and title.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeAdapterCourseItemHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem> implements View.OnClickListener {
    private TextView mTvName;
    private TextView mTvActivity;
    private TextView mTvCourseName;
    private TextView mTvPrice;
    private SimpleDraweeView mImgPhoto;
    private View mBottomLine;

    public HomeAdapterCourseItemHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        // The listener is attached to the child with id item, so taps register on that child
        // rather than on the root view.
        commonHolder.getItemView().findViewById(R.id.item).setOnClickListener(this);
        mTvName = (TextView) commonHolder.findViewById(R.id.tvName);
        mTvActivity = (TextView) commonHolder.findViewById(R.id.tvActivity);
        mTvCourseName = (TextView) commonHolder.findViewById(R.id.tvCourseName);
        mTvPrice = (TextView) commonHolder.findViewById(R.id.tvPrice);
        mImgPhoto = (SimpleDraweeView) commonHolder.findViewById(R.id.imgPhoto);
        mBottomLine = commonHolder.findViewById(R.id.bottomLine);
    }

    private LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem mCourseInfoItem;

    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter,
                            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem pCourseInfoItem,
                            CommonHolder commonHolder, int integer) {
        this.mCourseInfoItem = pCourseInfoItem;
        FragmentHomeAdapter.setCourseData(pCourseInfoItem, mTvPrice, mTvActivity, mTvCourseName, mTvName, mImgPhoto);
        // The divider hides between two consecutive course rows and shows otherwise. In a list
        // [header, row, row, line], the row at index 1 hides it and the row at index 2 shows it,
        // as does a row at the last index.
        if (integer == fragmentHomeAdapter.getListData().size() - 1) {
            mBottomLine.setVisibility(View.VISIBLE);
        } else {
            if (fragmentHomeAdapter.getListData().get(integer + 1) instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem) {
                mBottomLine.setVisibility(View.GONE);
            } else {
                mBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_home_course_item_vertical;
    }

    @Override
    public void onClick(View v) {
        if (mCourseInfoItem != null) {
            String cid = mCourseInfoItem.getCid();
            // A missing title is sent as an empty string; the cid is passed as it is.
            Intent intent = NewlyCourseDetailActivity.getIntent(v.getContext(), mCourseInfoItem.getTitle() == null ? "" : mCourseInfoItem.getTitle(), cid);
            v.getContext().startActivity(intent);
        }
    }
}
