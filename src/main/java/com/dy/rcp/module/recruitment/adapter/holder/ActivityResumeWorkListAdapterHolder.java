/*
 * Binds one work-experience entry of a resume into a list row from rcp_item_work_list.
 * initViewHolder finds the views once and attaches a shared OnClick listener to the edit area and
 * the expand toggle. setItemView formats the month range and fills in company, city, a combined
 * department/position line and the description. After layout it decides whether the description
 * needs an expand toggle. The edit and toggle handlers work from the entry and adapter that
 * setItemView last passed to OnClick.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.activity.ActivityResumeWorkEdit;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeWorkListAdapter;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityResumeWorkListAdapterHolder extends ItemHolder<ActivityResumeWorkListAdapter, ResumeInfoEntity.Work> {

    /**
     * Year-and-month pattern with a zero-padded month, reused for both ends of every range.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Scratch Date reused for start then end in getTimeText, so each value is formatted before it
     * is overwritten.
     */
    private Date mDate = new Date();

    private TextView
            mTvTime,
            mTvCompany,
            mTvCity,
            mTvDepartment,
            mTvExpand,
            mTvContent;

    private View mRelEdit;

    /**
     * One listener per row whose entry is replaced on each bind.
     */
    private OnClick mOnClick;

    public ActivityResumeWorkListAdapterHolder(int viewType) {
        super(viewType);

    }

    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);

        // The context of the item view is kept; the listener only acts when it is an Activity.
        mOnClick = new OnClick(ch.getItemView().getContext());

        mTvTime = ch.findViewById(R.id.tvTime);
        mTvCompany = ch.findViewById(R.id.tvCompany);
        mTvCity = ch.findViewById(R.id.tvCity);
        mTvDepartment = ch.findViewById(R.id.tvDepartment);
        mTvContent = ch.findViewById(R.id.tvContent);
        mRelEdit = ch.findViewById(R.id.relEdit);
        mTvExpand = ch.findViewById(R.id.tvExpand);

        mRelEdit.setOnClickListener(mOnClick);
        mTvExpand.setOnClickListener(mOnClick);

    }

    @Override
    public void setItemView(ActivityResumeWorkListAdapter adapter, final ResumeInfoEntity.Work work, CommonHolder holder, int position) {

        // Must precede any tap, so that edit opens the work entry now bound to this recycled row.
        mOnClick.setData(work, adapter);

        String timeText = getTimeText(work, adapter);
        String unit = getCompany(work);
        String city = getCity(work);
        String department = getDepartment(work);
        String content = getContent(work);

        mTvTime.setText(timeText);
        mTvCompany.setText(unit);
        mTvCity.setText(city);
        mTvDepartment.setText(department);
        mTvContent.setText(content);

        // A null description becomes "" in getContent, so null and empty descriptions both hide
        // the text view.
        if (TextUtils.isEmpty(content)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
        }

        // Posted so the line count is read after layout. More than three lines resets the label to
        // expand and clamps the text to three lines, so a row that showed collapse for an earlier
        // entry starts collapsed. Otherwise the toggle is hidden and the limit removed.
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                if (mTvContent.getLineCount() > 3) {
                    mTvExpand.setVisibility(View.VISIBLE);
                    mTvExpand.setText(R.string.rcp_common_expand);
                    mTvContent.setMaxLines(3);
                } else {
                    mTvExpand.setVisibility(View.GONE);
                    mTvContent.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });

    }

    /**
     * Joins department and position with "/". A department and position of Sales and Manager give
     * "Sales/Manager". An empty department gives just the position, and an empty position becomes
     * "- -", so the result is "Sales/- -".
     */
    private String getDepartment(ResumeInfoEntity.Work work) {
        String position = TextUtils.isEmpty(work.getPostName()) ? "- -" : work.getPostName();
        return TextUtils.isEmpty(work.getDepartment()) ? position
                : work.getDepartment() + "/" + position;
    }

    private String getContent(ResumeInfoEntity.Work work) {
        return work.getContent() == null ? "" : work.getContent();
    }

    /**
     * Unlike the other fields, an empty city stays blank rather than showing "- -".
     */
    private String getCity(ResumeInfoEntity.Work work) {
        return TextUtils.isEmpty(work.getCity()) ? "" : work.getCity();
    }

    /**
     * The company name is taken from the entry's title, with "- -" when that is null or empty.
     */
    private String getCompany(ResumeInfoEntity.Work work) {
        return TextUtils.isEmpty(work.getTitle()) ? "- -" : work.getTitle();
    }

    /**
     * Treats begin and end as epoch milliseconds, formats each to year-month, and fills the shared
     * interval template with start first, then end.
     */
    private String getTimeText(ResumeInfoEntity.Work work, ActivityResumeWorkListAdapter adapter) {
        long start = work.getBegin();
        long end = work.getEnd();
        mDate.setTime(start);
        String startStr = mDateFormat.format(mDate);
        mDate.setTime(end);
        String endStr = mDateFormat.format(mDate);
        String interval = String.format(adapter.getContext().getResources().getString(R.string.rcp_resume_edu_time_interval), startStr, endStr);
        return interval;
    }

    @Override
    public boolean isSelectItem(ActivityResumeWorkListAdapter adapter, int viewType, Object item) {
        // Selects this holder for any Work item in the adapter's mixed list.
        return item instanceof ResumeInfoEntity.Work;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_work_list;
    }

    /**
     * Per-row click handler holding the context and the entry and adapter from the latest setData
     * call.
     */
    class OnClick implements View.OnClickListener {

        private Context mContext;
        private ResumeInfoEntity.Work mWork;
        private ActivityResumeWorkListAdapter mAdapter;

        public OnClick(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ResumeInfoEntity.Work work, ActivityResumeWorkListAdapter adapter) {
            mWork = work;
            this.mAdapter = adapter;

        }

        @Override
        public void onClick(View v) {

            // Without an Activity context the editor cannot be started for a result, so taps are
            // ignored.
            if (mContext instanceof Activity) {

                int viewId = v.getId();

                // Edit opens the work editor for this entry under the adapter's resume id, and the
                // result arrives back with request code 1110.
                if (viewId == R.id.relEdit) {
                    ((Activity) mContext).startActivityForResult(ActivityResumeWorkEdit.getJumpIntent(mContext, mAdapter.getResumeId(), mWork), 1110);
                } else if (viewId == R.id.tvExpand) {

                    // The label text acts as the toggle state. If it matches the expand string,
                    // the content opens to full length and the label becomes collapse; otherwise
                    // the content is clamped back to three lines.
                    String textStatus = mTvExpand.getText().toString();
                    if (textStatus.equals(mContext.getString(R.string.rcp_common_expand))) {
                        //展开
                        mTvContent.setMaxLines(Integer.MAX_VALUE);
                        mTvExpand.setText(mContext.getString(R.string.rcp_common_collapse));
                    } else {
                        //收起
                        mTvContent.setMaxLines(3);
                        mTvExpand.setText(mContext.getString(com.dy.ssosdk.R.string.expand));
                    }
                }

            }
        }
    }
}
