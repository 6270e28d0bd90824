/*
 * Shows one job posting in a company's position list. It fills the title, a salary range built
 * from float min and max pay, an info line from FragmentPositionListAdapter.getInfo, the creation
 * date and a bracketed city. The whole row is clickable, and each bind re-points the shared
 * listener to the posting's id so the tap opens that posting's recruitment detail screen.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.adapter.FragmentCompanyPositionAdapter;
import com.dy.rcp.module.recruitment.adapter.FragmentPositionListAdapter;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCompanyPositionAdapterHolder extends ItemHolder<FragmentCompanyPositionAdapter, FindJobPositionEntity> {
    private TextView mTvName, mTvCity, mTvPrice, mTvInfo, mTvTime;
    private OnClickItem mClickItem;
    /**
     * Formatter and Date are shared by all binds of this holder and reused by formatTime.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate = new Date();


    public FragmentCompanyPositionAdapterHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder h) {
        super.initViewHolder(h);
        mClickItem = new OnClickItem();
        mTvName = (TextView) h.findViewById(R.id.tvName);
        mTvCity = (TextView) h.findViewById(R.id.tvCity);
        mTvPrice = (TextView) h.findViewById(R.id.tvPrice);
        mTvInfo = (TextView) h.findViewById(R.id.tvInfo);
        mTvTime = (TextView) h.findViewById(R.id.tvTime);
        // The listener is set on the whole item view, not on a single label.
        h.getItemView().setOnClickListener(mClickItem);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_company_positoin_layout;
    }

    @Override
    public void setItemView(FragmentCompanyPositionAdapter adapter, FindJobPositionEntity entity, CommonHolder h, int position) {
        String strName = (entity.getTitle() == null) ? "" : entity.getTitle();
        String strPrice = getWageStr(entity.getMinPay(), entity.getMaxPay());
        String strInfo  = FragmentPositionListAdapter.getInfo(entity);
        String strTime  = formatTime(entity.getCreateTime());
        String strCity  = getCity(entity.getCity());
        mTvName.setText(strName);
        mTvPrice.setText(strPrice);
        mTvInfo.setText(strInfo);
        mTvTime.setText(strTime);
        mTvCity.setText(strCity);
        // The posting's own _id is what the click passes to
        // RecruitmentDetailActivity.getJumpIntent.
        mClickItem.setCompanyId(entity.get_id());
    }

    @Override
    public boolean isSelectItem(FragmentCompanyPositionAdapter adapter, int type, Object o) {
        return o instanceof FindJobPositionEntity;
    }

    /**
     * Wraps a non-empty city in brackets, e.g. "Beijing" becomes "[Beijing]"; null or empty gives
     * "".
     */
    private String getCity(String s) {
        s = TextUtils.isEmpty(s) ? "" : "[" + s + "]";
        return s;
    }

    /**
     * Treats createTime as epoch milliseconds and returns yyyy-MM-dd in the default time zone.
     */
    private String formatTime(long createTime) {
        mDate.setTime(createTime);
        return mFormat.format(mDate);
    }

    /**
     * String.valueOf always gives floats a decimal part, so min 5.0 and max 10.5 become "5.0" and
     * "10.5", and after trimming the result is "5K-10.5K".
     */
    private String getWageStr(float min, float max) {
        String strMin = String.valueOf(min);
        String strMax = String.valueOf(max);
        return subZeroAndDot(strMin) + "K" + "-" + subZeroAndDot(strMax) + "K";
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     */
    public String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            // The pattern is anchored at the end, so every trailing zero is removed, not just one.
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    /**
     * Keeps the id from the latest bind; the click builds the detail intent from whatever id was
     * last set.
     */
    class OnClickItem implements View.OnClickListener {
        private String mCompanyId;

        public void setCompanyId(String companyId) {
            mCompanyId = companyId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = RecruitmentDetailActivity
                    .getJumpIntent(v.getContext(), mCompanyId);
            v.getContext().startActivity(intent);
        }
    }
}
