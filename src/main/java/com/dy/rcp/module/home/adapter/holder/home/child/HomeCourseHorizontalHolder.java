/*
 * Renders one course card in a horizontally scrolling home list and opens the course detail screen
 * on tap. initViewHolder sets the card width once per view to half of the padded screen width
 * minus a 20dp gap, then finds the child views. setItemView stores the bound item, fills the views
 * through FragmentHomeAdapter.setCourseData and sets margins by position. The holder is its own
 * click listener and reads the item stored by the latest bind. isSelectItem accepts any
 * PCourseInfoItem.
 */
package com.dy.rcp.module.home.adapter.holder.home.child;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.adapter.HomeCourseAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 文件描述：首页课程横向布局Item的Holder类
 */
public class HomeCourseHorizontalHolder extends ItemHolder<HomeCourseAdapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem> implements View.OnClickListener {

    private SimpleDraweeView mImgPhoto;
    private TextView mTvName, mTvCourseName, mTvPrice, mTvActivity;
    private LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem pCourseInfoItem;

    public HomeCourseHorizontalHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        holder.getItemView().setOnClickListener(this);
        //设置宽度
        Context context = holder.getItemView().getContext();
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // getDimension returns floats and the casts truncate them. For example, a 1080px screen
        // with 30px padding on each side gives 1020.
        int count_width = (int) ((int) (screenWidth - context.getResources().getDimension(R.dimen.padding_left)) - context.getResources().getDimension(R.dimen.padding_right));
        // The value named margin is used as the card width. Continuing the example, 20dp at
        // density 3 is 60px, so (1020 - 60) / 2 = 480, and two cards plus the gap fill the padded
        // width.
        int margin = (count_width - ScreenUtil.dip2px(context, 20)) / 2;
        // New params replace those from the layout, with the computed width and a wrapped height;
        // setItemView later edits these same params in place.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(margin, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.getItemView().setLayoutParams(layoutParams);
        mTvName = (TextView) holder.findViewById(R.id.tvName);
        mTvActivity = (TextView) holder.findViewById(R.id.tvActivity);
        mTvCourseName = (TextView) holder.findViewById(R.id.tvCourseName);
        mTvPrice = (TextView) holder.findViewById(R.id.tvPrice);
        mImgPhoto = (SimpleDraweeView) holder.findViewById(R.id.imgPhoto);
    }

    @Override
    public void setItemView(HomeCourseAdapter adapter, LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem data, CommonHolder commonHolder, int i) {
        pCourseInfoItem = data;
        FragmentHomeAdapter.setCourseData(data, mTvPrice, mTvActivity, mTvCourseName, mTvName, mImgPhoto);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) commonHolder.getItemView().getLayoutParams();
        Context context = adapter.getContext();
        // The first card gets margin_left on the left and a 10dp gap on the right, the last card
        // gets only margin_left on the right, and middle cards get only the 10dp gap. Every branch
        // sets all four margins, so a recycled view loses its old ones. A single item takes the i
        // == 0 branch.
        if (i == 0) {
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.margin_left), 0, ScreenUtil.dip2px(adapter.getContext(), 10), 0);
        } else if (adapter.getItemCount() - 1 == i) {
            layoutParams.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.margin_left), 0);
        } else {
            layoutParams.setMargins(0, 0, ScreenUtil.dip2px(adapter.getContext(), 10), 0);
        }
    }

    @Override
    public boolean isSelectItem(HomeCourseAdapter adapter, int i, Object data) {
        if (data instanceof LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean.PCourseInfoItem) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_home_course_item_horizontal;
    }


    @Override
    public void onClick(View v) {
        // This is null before the first bind. The title falls back to "", but the cid is passed as
        // it is.
        if (pCourseInfoItem != null) {
            String id = pCourseInfoItem.getCid();
            v.getContext().startActivity(NewlyCourseDetailActivity.getIntent(v.getContext(), pCourseInfoItem.getTitle() == null ? "" : pCourseInfoItem.getTitle(), id));
        }
    }
}
