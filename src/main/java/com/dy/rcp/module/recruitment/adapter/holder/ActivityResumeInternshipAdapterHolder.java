/*
 * Binds one internship entry of a resume into a list row inflated from rcp_item_internship_list.
 * initViewHolder looks up the row's views once and attaches a single OnClick listener to the edit
 * area and the expand toggle. setItemView then fills in the month range, organization, position
 * and description, and after layout decides whether the description needs an expand toggle. The
 * edit and toggle taps read the entry and adapter that setItemView last handed to OnClick, so
 * every bind must refresh that listener. The date formatter and Date object are reused across
 * binds instead of being created per call.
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
import com.dy.rcp.module.recruitment.activity.ActivityResumeInternshipEdit;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeInternshipAdapter;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityResumeInternshipAdapterHolder extends ItemHolder<ActivityResumeInternshipAdapter, ResumeInfoEntity.Internship> {

    /**
     * Year-and-month pattern with a zero-padded month, shared by both ends of the range and reused
     * for every bind.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Scratch Date that getTimeText sets to the start and then to the end, so each value must be
     * formatted before the next setTime.
     */
    private Date mDate = new Date();

    private TextView
            mTvTime,
            mTvOrg,
            mTvPostName,
            mTvExpand,
            mTvContent;

    private View mRelEdit;

    /**
     * One listener per row; setItemView swaps its entry and adapter as the recycled row is bound
     * to other entries.
     */
    private OnClick mOnClick;

    public ActivityResumeInternshipAdapterHolder(int viewType) {
        super(viewType);

    }

    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);

        // The listener keeps the item view's context, and onClick acts only when that context is
        // an Activity.
        mOnClick = new OnClick(ch.getItemView().getContext());

        mTvTime = ch.findViewById(R.id.tvTime);
        mTvOrg = ch.findViewById(R.id.tvUnit);
        mTvPostName = ch.findViewById(R.id.tvPosition);
        mTvContent = ch.findViewById(R.id.tvContent);
        mRelEdit = ch.findViewById(R.id.relEdit);
        mTvExpand = ch.findViewById(R.id.tvExpand);

        // Both clickable views share one listener, which tells them apart by view id.
        mRelEdit.setOnClickListener(mOnClick);
        mTvExpand.setOnClickListener(mOnClick);

    }

    @Override
    public void setItemView(ActivityResumeInternshipAdapter adapter, final ResumeInfoEntity.Internship train, CommonHolder holder, int position) {

        // Must run on every bind so that edit opens the entry now shown, not one from an earlier
        // bind of this recycled row.
        mOnClick.setData(train, adapter);

        String timeText = getTimeText(train, adapter);
        String org = getOrganization(train);
        String postName = getPosition(train);
        String content = getContent(train);

        mTvTime.setText(timeText);
        mTvOrg.setText(org);
        mTvPostName.setText(postName);
        mTvContent.setText(content);

        // getContent turns null into "", so both null and empty descriptions hide the text view
        // entirely.
        if (TextUtils.isEmpty(content)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
        }

        // The line count is only known once the text view has been laid out, so the check is
        // posted to run after layout. More than three lines shows the toggle and clamps the text
        // to three; otherwise the limit is lifted so that a row clamped by an earlier bind shows
        // its full text.
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                if (mTvContent.getLineCount() > 3) {
                    mTvExpand.setVisibility(View.VISIBLE);
                    mTvContent.setMaxLines(3);
                } else {
                    mTvExpand.setVisibility(View.GONE);
                    mTvContent.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });

    }

    /**
     * Null becomes "" so that setText and the emptiness check in setItemView see the same value.
     */
    private String getContent(ResumeInfoEntity.Internship train) {
        return train.getContent() == null ? "" : train.getContent();
    }

    /**
     * A null or empty organization shows the placeholder "- -" rather than a blank field.
     */
    private String getOrganization(ResumeInfoEntity.Internship train) {
        return TextUtils.isEmpty(train.getOrg()) ? "- -" : train.getOrg();
    }

    private String getPosition(ResumeInfoEntity.Internship train) {
        return TextUtils.isEmpty(train.getPostName()) ? "- -" : train.getPostName();
    }

    /**
     * Formats begin and end as epoch milliseconds (the unit Date.setTime takes) into year-month
     * text, and fills the shared interval template with start first, then end.
     */
    private String getTimeText(ResumeInfoEntity.Internship train, ActivityResumeInternshipAdapter adapter) {
        long start = train.getBegin();
        long end = train.getEnd();
        mDate.setTime(start);
        String startStr = mDateFormat.format(mDate);
        mDate.setTime(end);
        String endStr = mDateFormat.format(mDate);
        String interval = String.format(adapter.getContext().getResources().getString(R.string.rcp_resume_edu_time_interval), startStr, endStr);
        return interval;
    }

    @Override
    public boolean isSelectItem(ActivityResumeInternshipAdapter adapter, int viewType, Object item) {
        // Routes every Internship item in the adapter's mixed list to this holder type.
        return item instanceof ResumeInfoEntity.Internship;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_internship_list;
    }

    /**
     * Per-row click handler holding the context plus the entry and adapter from the latest setData
     * call.
     */
    class OnClick implements View.OnClickListener {

        private Context mContext;
        private ResumeInfoEntity.Internship mInternship;
        private ActivityResumeInternshipAdapter mAdapter;

        public OnClick(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ResumeInfoEntity.Internship train, ActivityResumeInternshipAdapter adapter) {
            mInternship = train;
            this.mAdapter = adapter;

        }

        @Override
        public void onClick(View v) {

            // startActivityForResult needs an Activity, so taps are ignored under any other
            // context.
            if (mContext instanceof Activity) {

                int viewId = v.getId();

                // Edit opens the internship editor for this entry and the adapter's resume id, and
                // the result comes back to the hosting Activity with request code 1110.
                if (viewId == R.id.relEdit) {
                    ((Activity) mContext).startActivityForResult(ActivityResumeInternshipEdit.getJumpIntent(mContext, mAdapter.getResumeId(), mInternship), 1110);
                } else if (viewId == R.id.tvExpand) {

                    // The toggle state is read from the label itself. If the label equals the
                    // expand string, the content is opened fully and the label switches to
                    // collapse; any other label clamps the content back to three lines.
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
