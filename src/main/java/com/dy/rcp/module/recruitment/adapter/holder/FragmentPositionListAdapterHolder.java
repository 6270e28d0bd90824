/*
 * Binds one job-position record to a list row and opens that position's detail screen when the row
 * is tapped. initViewHolder looks up the row's views once, hides the bottom area and attaches a
 * single click listener. setItemView then fills the views on each bind and hands the current
 * entity to that listener. Company name and logo come from the adapter by owner id; the title and
 * company name are highlighted with the search key given to the constructor when that key is
 * non-empty.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.TextViewHighlightUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.adapter.FragmentPositionListAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentPositionListAdapterHolder extends ItemHolder<FragmentPositionListAdapter,FindJobPositionEntity> {

    private OnClickItem onClickItem;
    private SimpleDraweeView mImgPhoto;
    private TextView mTvCity;
    private TextView mTvEvaStatus;
    private View mBottomLayout;
    private View mBottomLine;
    private TextView mTvInfo;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvWage;
    private TextView mTvJobName;
    /**
     * One formatter and one Date are reused for every bind; formatTime moves the Date to each
     * timestamp instead of allocating a new one.
     */
    private SimpleDateFormat mDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate=new Date();
    /**
     * Search key that setName and setJobName highlight; when it is null or empty, both fall back
     * to plain setText.
     */
    private String mName;

    public FragmentPositionListAdapterHolder(int itemType,String name) {
        super(itemType);
        this.mName=name;
    }


    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        // Only one listener exists per holder, so setItemView must replace its entity on every
        // bind, or a recycled row would open the previous record.
        onClickItem=new OnClickItem();
        commonHolder.getItemView().setOnClickListener(onClickItem);
        mTvJobName=commonHolder.findViewById(R.id.tvJobName);
        mTvCity=commonHolder.findViewById(R.id.tvCity);
        mTvWage=commonHolder.findViewById(R.id.tvWage);
        mTvName=commonHolder.findViewById(R.id.tvName);
        mTvInfo=commonHolder.findViewById(R.id.tvInfo);
        mTvTime=commonHolder.findViewById(R.id.tvTime);
        mImgPhoto=commonHolder.findViewById(R.id.imgPhoto);
        mBottomLine=commonHolder.findViewById(R.id.bottomLine);
        mBottomLayout=commonHolder.findViewById(R.id.bottomLayout);
        mTvEvaStatus=commonHolder.findViewById(R.id.tvEvaStatus);
        // The bottom layout, evaluation status and bottom line are hidden here once and are never
        // shown again by this holder.
        mBottomLayout.setVisibility(View.GONE);
        mTvEvaStatus.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    @Override
    public void setItemView(FragmentPositionListAdapter adapter, FindJobPositionEntity findJobPositionEntity, CommonHolder commonHolder, int i) {
        onClickItem.setEntity(findJobPositionEntity);
        String jobName = findJobPositionEntity.getTitle()==null?"":findJobPositionEntity.getTitle();
        String city = getCity(findJobPositionEntity.getCity());
        String wage=getWageStr(findJobPositionEntity.getMinPay(),findJobPositionEntity.getMaxPay());
        String time = formatTime(findJobPositionEntity.getCreateTime());
        // The entity holds only an owner id, so the company's display name and photo are looked up
        // through the adapter.
        String name = adapter.getOrgName(findJobPositionEntity.getOwnerId());
        String info = FragmentPositionListAdapter.getInfo(findJobPositionEntity);
        String orgPhoto = adapter.getOrgPhoto(findJobPositionEntity.getOwnerId());

        setJobName(jobName);
        mTvCity.setText(city);
        mTvWage.setText(wage);
        mTvTime.setText(time);
        setName(name);
        mTvInfo.setText(info);
        mImgPhoto.setImageURI(orgPhoto);
    }

    private void setName(String name) {
        if (TextUtils.isEmpty(mName)) {
            mTvName.setText(name);
        } else {
            TextViewHighlightUtil.highlight(mTvName, name, mName);
        }
    }

    private void setJobName(String jobName) {
        if (TextUtils.isEmpty(mName)) {
            mTvJobName.setText(jobName);
        } else {
            TextViewHighlightUtil.highlight(mTvJobName, jobName, mName);
        }
    }

    private String getCity(String city) {
        // An empty or null city gives an empty string; otherwise the city is wrapped in brackets,
        // e.g. "Beijing" becomes "[Beijing]".
        return TextUtils.isEmpty(city)?"":"["+city+"]";
    }

    private String formatTime(long time){
        mDate.setTime(time);
        return mDateFormat.format(mDate);
    }

    /**
     * Both bounds go through String.valueOf and subZeroAndDot, so minPay 5.0 and maxPay 12.5 give
     * "5K-12.5K".
     */
    private String getWageStr(float minPay,float maxPay){
        String min=String.valueOf(minPay);
        String max=String.valueOf(maxPay);

        return subZeroAndDot(min)+"K-"+subZeroAndDot(max)+"K";

    }

    /**
     * Trims trailing zeros and then a dangling dot, but only when a dot appears after the first
     * character: "12.50" becomes "12.5", "5.0" becomes "5." and then "5", and "10" is left as is.
     */
    public String subZeroAndDot(String s){
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    @Override
    public boolean isSelectItem(FragmentPositionListAdapter fragmentPositionListAdapter, int i, Object o) {
        // This holder claims every FindJobPositionEntity item in the adapter's list.
        return o instanceof FindJobPositionEntity;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_recruitment_position;
    }

    class OnClickItem implements View.OnClickListener{

        FindJobPositionEntity entity;

        public void setEntity(FindJobPositionEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            // The entity id set by the latest setItemView picks which position the detail activity
            // opens.
            Intent intent = RecruitmentDetailActivity.getJumpIntent(v.getContext(), entity.get_id());
            v.getContext().startActivity(intent);
        }
    }
}
