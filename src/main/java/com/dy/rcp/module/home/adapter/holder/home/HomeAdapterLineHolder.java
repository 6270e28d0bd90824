/*
 * Draws a plain full-width spacer, 10dp high, between home sections for course-info beans whose
 * type is "line". It carries no data, so binding does nothing.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.support.v7.widget.RecyclerView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

public class HomeAdapterLineHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean> {

    public HomeAdapterLineHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        // The height is set in code, with dip2px converting 10dp to pixels for the device's
        // density, so these layout params replace whatever the layout file gives the root.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(commonHolder.getItemView().getContext(), 10));
        commonHolder.getItemView().setLayoutParams(layoutParams);
    }

    /**
     * Nothing to bind: the spacer's look comes entirely from its layout and the fixed height.
     */
    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean pCourseInfoBean, CommonHolder commonHolder, int i) {

    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) {
            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean data = (LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) object;
            // Only the type field decides; attributes are not examined, unlike in the course
            // section holder.
            if (data != null && data.getType() != null && data.getType().equals("line")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_line_layout;
    }
}
