/*
 * Shows one course section of the home page: a header with a title and a tap target above a nested
 * list of course items laid out in the holder's fixed direction. A bean is claimed when its type
 * is "course" and its style matches that direction, so holders built with different directions can
 * split beans of the same class between them. Each bind updates the title, passes the bean to the
 * head listener, and refreshes the nested HomeCourseAdapter only when the item list has changed.
 * Tapping the header starts a course search filtered by the section's more-attributes.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.adapter.HomeCourseAdapter;
import com.dy.rcp.module.home.util.HomeActionUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterCourseHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean> {
    /**
     * Used both as the LinearLayoutManager orientation and in isSelectItem. There, 0 means
     * horizontal, matching LinearLayoutManager.HORIZONTAL, and any other value is treated as
     * vertical.
     */
    private int mDirection;
    private View mItemHead;
    private OnClickHeadItem mOnClickHeadItem;
    private TextView mTvTitle;
    private ImageView mImgPhoto;
    private RecyclerView mRecyclerView;
    private BaseMultipleTypeAdapter mAdapter;

    public HomeAdapterCourseHolder(int direction, int itemType) {
        super(itemType);
        this.mDirection = direction;
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        // One listener per holder, created before the head click is wired up. setItemView swaps
        // the bean it acts on instead of creating a new listener on each bind.
        mOnClickHeadItem = new OnClickHeadItem();
        mItemHead = commonHolder.findViewById(R.id.itemHead);
        mTvTitle = (TextView) commonHolder.findViewById(R.id.tvTitle);
        mImgPhoto = (ImageView) commonHolder.findViewById(R.id.imgPhoto);
        mRecyclerView = (RecyclerView) commonHolder.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(commonHolder.getItemView().getContext(), mDirection, false));
        mAdapter = new HomeCourseAdapter(commonHolder.getItemView().getContext(), mDirection);
        mRecyclerView.setAdapter(mAdapter);
        mItemHead.setOnClickListener(mOnClickHeadItem);
    }

    /**
     * The item list last handed to the adapter, used to skip refreshes when nothing changed.
     */
    private Object mSetListData;

    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean pCourseInfoBean, CommonHolder commonHolder, int i) {
        mOnClickHeadItem.setData(pCourseInfoBean);
        String title = pCourseInfoBean.getName();

        List<LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem> items = null;
        if (pCourseInfoBean.getItems() != null) {
            items = pCourseInfoBean.getItems();
        } else {
            items = new ArrayList<LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem>();
        }

        // Compared with List equality, so a new list holding equal items does not trigger a
        // refresh. A missing list is treated as empty.
        if (mSetListData == null || !mSetListData.equals(items)) {
            mSetListData = items;
            mAdapter.refresh(items);
        }

        mTvTitle.setText(title == null ? "" : title);
    }

    /**
     * Static, so it holds no reference to the holder; its only state is the bean set by the latest
     * bind.
     */
    public static class OnClickHeadItem implements View.OnClickListener {

        private LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean mPCourseInfoBean;

        public void setData(LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean bean) {
            this.mPCourseInfoBean = bean;
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing unless the bean, its attributes and their more-part are all
            // present.
            if (mPCourseInfoBean != null) {
                if (mPCourseInfoBean.getAttrs() != null) {
                    if (mPCourseInfoBean.getAttrs().getMore() != null) {
                        LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoAttr.PCourseInfoAttrMore more = mPCourseInfoBean.getAttrs().getMore();
                        String top = more.getTop();
                        String type = "";
                        String tags = "";
                        String style = "";
                        String group = "";
                        // Only top comes from the more-part; type, tags, style and group are
                        // empty. The target is fixed to searchCourse, with an empty url.
                        LoadPageEntity.ActionAttrsEntity actionAttrsEntity = new LoadPageEntity.ActionAttrsEntity(top, type, tags, style, group);
                        HomeActionUtil.action(v.getContext(), "searchCourse", "", actionAttrsEntity);
                    }
                }
            }
        }


    }


    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) {
            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean data = (LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) object;
            if (data.getType() != null && data.getType().equals("course")) {
                LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoAttr attrs = data.getAttrs();
                // In the condition below, && binds tighter than ||, so it reads as: style present
                // and equal to this direction name, or style absent and holder horizontal. For
                // example, style "vertical" matches only a holder whose direction is non-zero.
                String direction = mDirection == 0 ? "horizontal" : "vertical";
                // Without a style the course list defaults to horizontal
                if (attrs != null && attrs.getStyle() != null && attrs.getStyle().equals(direction) || (attrs == null || attrs.getStyle() == null) && mDirection == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_course_list;
    }
}
