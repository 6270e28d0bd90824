/*
 * Binds the section-title row of the home list. initViewHolder runs once per created view: it
 * finds the title TextView and attaches a click listener taken from HomeAdapterCourseHolder.
 * setItemView then gives that listener the bound item and sets the title text. isSelectItem claims
 * a PCourseInfoBean only when its attrs style is exactly "vertical". setItemView relies on the
 * fields that initViewHolder fills, so initViewHolder must run first.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcpsdk.R;

/**
 * 文件描述：首页适配器—正常的title Item的Holder类
 */
public class HomeAdapterTitleHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean> {

    private TextView mTvTitle;
    private HomeAdapterCourseHolder.OnClickHeadItem onClickHeadItem;

    public HomeAdapterTitleHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        // The listener is created once per view, and each bind only swaps its data, so a recycled
        // row's click refers to the item it now shows.
        onClickHeadItem = new HomeAdapterCourseHolder.OnClickHeadItem();
        holder.getItemView().setOnClickListener(onClickHeadItem);
        mTvTitle = (TextView) holder.findViewById(R.id.tvTitle);
    }

    //重点理解：为了复用View，当划出屏幕时，会进行View的复用，这就涉及到View内容的修改，例如大段文本、图片，要在这里做处理
    @Override
    public void setItemView(FragmentHomeAdapter adapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean data, CommonHolder commonHolder, int i) {
        //点击事件
        onClickHeadItem.setData(data);
        // Null data or a null name gives an empty title, so a recycled view never keeps the
        // previous row's text.
        String title = "";
        if (data != null && data.getName() != null) {
            title = data.getName();
        }
        mTvTitle.setText(title);
    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter adapter, int i, Object data) {
        if (data instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) {
            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean infoBean = (LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean) data;
            LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoAttr attrs = infoBean.getAttrs();
            // The comparison is case-sensitive, so "Vertical", a null style or null attrs all
            // return false.
            if (attrs != null && attrs.getStyle() != null && attrs.getStyle().equals("vertical")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_title;
    }
}
