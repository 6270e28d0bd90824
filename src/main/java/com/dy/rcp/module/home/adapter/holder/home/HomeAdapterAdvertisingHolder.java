/*
 * Shows a single advertising banner in the home list. The holder claims course-info beans whose
 * type is "advert", loads the first of their images into the item view, and on a tap hands the
 * bean's target, url and attributes to HomeActionUtil.action. initViewHolder must run before
 * setItemView, because it casts the root view to the drawee that setItemView writes to.
 * setItemView in turn stores the bean that onClick reads.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldeza.util.ScreenUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.util.HomeActionUtil;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeAdapterAdvertisingHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean> implements View.OnClickListener {
    /**
     * The root item view itself, cast in initViewHolder; no separate child view is looked up for
     * the image.
     */
    private SimpleDraweeView mImgPhoto;

    public HomeAdapterAdvertisingHolder(int itemType) {
        super(itemType);
    }


    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        commonHolder.getItemView().setOnClickListener(this);
        Context context = commonHolder.getItemView().getContext();
        // The banner is full width, takes its height from its content, and has side margins from
        // dimension resources and 20dp above and below. getDimension returns a float, so the cast
        // drops any fraction of a pixel, e.g. 15.75 becomes 15.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        int marginLeft = (int) context.getResources().getDimension(R.dimen.margin_left);
        int marginRight = (int) context.getResources().getDimension(R.dimen.margin_right);
        int marginTop = ScreenUtil.dip2px(context, 20);
        int marginBottom = ScreenUtil.dip2px(context, 20);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mImgPhoto = (SimpleDraweeView) commonHolder.getItemView();
        mImgPhoto.setLayoutParams(layoutParams);
    }

    /**
     * Set on every bind and read by onClick, so a tap acts on the bean most recently shown in this
     * holder.
     */
    private LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean mCarouselDataBean;

    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean carouselDataBean, CommonHolder commonHolder, int integer) {
        this.mCarouselDataBean = carouselDataBean;
        String url = "";
        if (carouselDataBean != null) {
            // Only the first image is used. A null bean, a null or empty list, or a null first
            // element all end with an empty string being passed to the view.
            if (carouselDataBean.getImgs() != null && !carouselDataBean.getImgs().isEmpty()) {
                String s = carouselDataBean.getImgs().get(0);
                url = s;
            }
        }
        if (url == null) {
            url = "";
        }
        mImgPhoto.setImageURI(url);
    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) {
            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean data = (LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) object;
            if (data != null && data.getType() != null && data.getType().equals("advert")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_advertising_layout;
    }

    @Override
    public void onClick(View v) {
        // Copies top, type, tags and group into an action entity and leaves style empty. When the
        // bean has no attributes, null is passed on as the action attributes.
        LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoAttr attrs = mCarouselDataBean.getAttrs();
        LoadPageEntity.ActionAttrsEntity actionAttrs = null;
        if (attrs != null) {
            String top = attrs.getTop();
            String type = attrs.getType();
            String tags = attrs.getTags();
            String style = "";
            String group = attrs.getGroup();
            actionAttrs = new LoadPageEntity.ActionAttrsEntity(top, type, tags, style, group);
        }
        HomeActionUtil.action(v.getContext(), mCarouselDataBean.getTarget(), mCarouselDataBean.getUrl(), actionAttrs);
    }
}
