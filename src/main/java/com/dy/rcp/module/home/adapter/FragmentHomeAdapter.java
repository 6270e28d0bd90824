/*
 * Binds the home page list: the adapter maps seven item view types to their holders, and the
 * static setCourseData fills one course card's text views and image from a course entry.
 * setCourseData checks every nested field for null and writes empty text instead, so a card never
 * shows values left over from a recycled view.
 */
package com.dy.rcp.module.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterAdvertisingHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterCarouselHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterClassHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterCourseHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterCourseItemHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterLineHolder;
import com.dy.rcp.module.home.adapter.holder.home.HomeAdapterTitleHolder;
import com.dy.rcp.module.home.util.PriceUtil;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

public class FragmentHomeAdapter extends BaseMultipleTypeAdapter{

    public FragmentHomeAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        // Each holder is built with the view type number it serves, 0 to 6, so list items are
        // routed to the matching layout by these numbers.
        return new ItemHolder[]{
                new HomeAdapterAdvertisingHolder(0), //广告
                new HomeAdapterCarouselHolder(1),//轮播
                new HomeAdapterClassHolder(2),//分类
                new HomeAdapterCourseHolder(0, 3),//课程包
                new HomeAdapterLineHolder(4),//分割线
                new HomeAdapterTitleHolder(5),//标题
                new HomeAdapterCourseItemHolder(6)//课程
        };
    }

    /** 统一赋值*/
    public static void setCourseData(LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem pCourseInfoItem
            , TextView tvPrice
            , TextView tvActivityName
            , TextView tvCourseName
            , TextView tvName
            , SimpleDraweeView imgPhoto)
    {
        // The teacher info and the activity list both hang off info, so if info is null every
        // label falls back to its default below.
        LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem.PCourseInfoItemInfo info = pCourseInfoItem.getInfo();
        NewUserData.Data.Usr uInfo = null;
        LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem.PCourseInfoItemInfo.PCourseInfoItemInfoActivity activity = null;
        if(info!=null)
        {
            uInfo = info.getUinfo();
            // Only the first activity in the list is shown on the card; an empty or null list
            // leaves activity null.
            if(info.getActivity()!=null && !info.getActivity().isEmpty())
                activity = info.getActivity().get(0);
        }

        String name = "";//教师 名称
        String activityName = "";//活动名称
        String courseTitle = "";//课程标题
        String photoUrl = "";//课程图片地址
        String coursePrice = "";//课程价格
        // Stays 0 until PriceUtil supplies it; both branches below overwrite it, so the 0 is never
        // applied to the view.
        int color = 0;//价格 颜色

        if(uInfo!=null)
        {
            name = uInfo.getName()==null ? "" : uInfo.getName();
        }

        // A missing activity shows "暂无活动", while an activity with a null title shows empty text,
        // so the two cases look different on the card.
        activityName = activity!=null ? (activity.getTitle()==null ? "" : activity.getTitle()) : "暂无活动";

        if(info!=null && info.getCinfo()!=null)
        {
            courseTitle = info.getCinfo().getTitle()==null ? "" : info.getCinfo().getTitle();
            // Only the first image URL is used; with no images photoUrl stays "", which is then
            // passed to setImageURI.
            photoUrl = (info.getCinfo().getImgs()==null || info.getCinfo().getImgs().isEmpty())
                    ? ""
                    : info.getCinfo().getImgs().get(0);
            // Price text and colour both come from getMaxPrice, so the label and its colour always
            // describe the same value.
            coursePrice = PriceUtil.formatCoursePrice(info.getCinfo().getMaxPrice());
            color = PriceUtil.getPriceColor(info.getCinfo().getMaxPrice());
        }
        else
        {
            // Without course info the card is formatted as if the price were 0.0, so the price
            // view is still filled and coloured.
            coursePrice = PriceUtil.formatCoursePrice(0.0F);
            color = PriceUtil.getPriceColor(0.0F);
        }

        tvPrice.setText(coursePrice);
        tvPrice.setTextColor(color);
        tvActivityName.setText(activityName);
        tvCourseName.setText(courseTitle);
        tvName.setText(name);
        imgPhoto.setImageURI(photoUrl);
    }
}
