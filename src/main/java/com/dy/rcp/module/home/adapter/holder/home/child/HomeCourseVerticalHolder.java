/*
 * Renders one course row in a vertical home list and fills it through the same
 * FragmentHomeAdapter.setCourseData helper that the horizontal card uses. initViewHolder finds the
 * views once per created view. setItemView fills them on each bind and toggles the bottom divider
 * by position. Unlike the horizontal card, this holder sets no click listener.
 */
package com.dy.rcp.module.home.adapter.holder.home.child;

import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.adapter.HomeCourseAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 文件描述：首页课程竖向布局Item的Holder类
 */
public class HomeCourseVerticalHolder extends ItemHolder<HomeCourseAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem> {

    private SimpleDraweeView mImgPhoto;
    private TextView mTvName, mTvCourseName, mTvPrice, mTvActivity;
    private View bottomLine;

    public HomeCourseVerticalHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mTvName = (TextView) holder.findViewById(R.id.tvName);
        mTvActivity = (TextView) holder.findViewById(R.id.tvActivity);
        mTvCourseName = (TextView) holder.findViewById(R.id.tvCourseName);
        mTvPrice = (TextView) holder.findViewById(R.id.tvPrice);
        mImgPhoto = (SimpleDraweeView) holder.findViewById(R.id.imgPhoto);
        bottomLine = holder.findViewById(R.id.bottomLine);
    }

    @Override
    public void setItemView(HomeCourseAdapter adapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem data, CommonHolder commonHolder, int i) {
        FragmentHomeAdapter.setCourseData(data, mTvPrice, mTvActivity, mTvCourseName, mTvName, mImgPhoto);
        // Both branches set the visibility because views are recycled. With 5 items, position 4
        // hides the line and positions 0 to 3 show it; the count is read from the adapter at bind
        // time.
        if (adapter.getItemCount() - 1 == i) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSelectItem(HomeCourseAdapter adapter, int i, Object data) {
        // Any item of this type matches whatever its style; HomeCourseHorizontalHolder uses the
        // same test.
        if (data instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_home_course_item_vertical;
    }
}
