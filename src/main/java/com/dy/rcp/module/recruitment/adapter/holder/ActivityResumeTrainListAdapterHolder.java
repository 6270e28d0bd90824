/*
 * Binds one training or study entry of a resume into a list row from rcp_item_train_list.
 * initViewHolder looks up the views once and routes the edit area, the expand toggle and the
 * "more" area to one OnClick listener. setItemView fills in the month range, title, organization
 * and description. It shows the "more" area only for entries whose type is "platform", and after
 * layout decides whether the description is long enough to need an expand toggle. Each tap relies
 * on the entry and adapter that setItemView last passed to OnClick. The formatter and Date object
 * are reused across binds.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.activity.ActivityResumeTrainEdit;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeTrainListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityResumeTrainListAdapterHolder extends ItemHolder<ActivityResumeTrainListAdapter, ResumeInfoEntity.Train> {

    /**
     * Year-and-month pattern with a zero-padded month, applied to both the begin and end
     * timestamps.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Scratch Date reused for start and then end inside getTimeText; each value is formatted
     * before the next setTime.
     */
    private Date mDate = new Date();

    private TextView
            mTvTime,
            mTvName,
            mTvOrganization,
            mTvExpand,
            mTvContent;

    private View mRelEdit;
    private LinearLayout mLinearMore;

    /**
     * Single listener per row whose data is replaced on every bind.
     */
    private OnClick mOnClick;

    public ActivityResumeTrainListAdapterHolder(int viewType) {
        super(viewType);

    }

    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);

        // The item view's context is kept for launching screens; onClick does nothing unless it is
        // an Activity.
        mOnClick = new OnClick(ch.getItemView().getContext());

        mTvTime = ch.findViewById(R.id.tvTime);
        mTvName = ch.findViewById(R.id.tvName);
        mTvOrganization = ch.findViewById(R.id.tvOrganization);
        mTvContent = ch.findViewById(R.id.tvContent);
        mRelEdit = ch.findViewById(R.id.relEdit);
        mTvExpand = ch.findViewById(R.id.tvExpand);
        mLinearMore = ch.findViewById(R.id.linearMore);

        mRelEdit.setOnClickListener(mOnClick);
        mTvExpand.setOnClickListener(mOnClick);
        // All three clickable views share this listener and are told apart by view id in onClick.
        mLinearMore.setOnClickListener(mOnClick);
    }

    @Override
    public void setItemView(ActivityResumeTrainListAdapter adapter, final ResumeInfoEntity.Train train, CommonHolder holder, int position) {

        // Refreshing the listener first keeps edit and "more" pointed at the entry now bound,
        // since rows are recycled.
        mOnClick.setData(train, adapter);

        String timeText = getTimeText(train, adapter);
        String name = getName(train);
        String org = getOrganization(train);
        String content = getContent(train);
        String type = getType(train);

        mTvTime.setText(timeText);
        mTvName.setText(name);
        mTvOrganization.setText(org);
        mTvContent.setText(content);

        // getContent maps null to "", so a missing description hides the text view.
        if (TextUtils.isEmpty(content)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
        }

        // getType maps null to "", so only an exact "platform" type shows the "more" area, and
        // every other value, including null, hides it.
        if (type.equals("platform")) {
            mLinearMore.setVisibility(View.VISIBLE);
        } else {
            mLinearMore.setVisibility(View.GONE);
        }

        // Line count is only valid after layout, hence the post. With more than three lines, the
        // label is reset to expand and the text is clamped to three lines, so a row left showing
        // collapse by an earlier entry starts collapsed again. Three or fewer lines hide the
        // toggle and remove the limit.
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
     * Created lazily by getTextWidth and kept for later calls.
     */
    private Paint mPaint;

    /**
     * Returns the pixel width of the text as drawn by a Paint at text size 14; null is measured as
     * an empty string, which gives zero.
     */
    private float getTextWidth(String text) {
        if (text == null) text = "";
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setTextSize(14);
        }
        float width = mPaint.measureText(text, 0, text.length());
        return width;
    }

    /**
     * Null type becomes "" so that the equals check in setItemView cannot throw.
     */
    private String getType(ResumeInfoEntity.Train train) {
        //学习类型
        return train.getType() == null ? "" : train.getType();
    }

    private String getContent(ResumeInfoEntity.Train train) {
        return train.getContent() == null ? "" : train.getContent();
    }

    /**
     * A null or empty organization falls back to the placeholder "- -".
     */
    private String getOrganization(ResumeInfoEntity.Train train) {
        //机构名称
        return TextUtils.isEmpty(train.getOrg()) ? "- -" : train.getOrg();
    }

    /**
     * The title is shown as the name; if it is null or empty it falls back to "- -".
     */
    private String getName(ResumeInfoEntity.Train train) {
        //学习名称
        return TextUtils.isEmpty(train.getTitle()) ? "- -" : train.getTitle();
    }

    /**
     * Both timestamps are treated as epoch milliseconds, formatted to year-month, and passed to
     * the interval template as start and then end.
     */
    private String getTimeText(ResumeInfoEntity.Train train, ActivityResumeTrainListAdapter adapter) {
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
    public boolean isSelectItem(ActivityResumeTrainListAdapter adapter, int viewType, Object item) {
        // Selects this holder for any Train item in the adapter's mixed list.
        return item instanceof ResumeInfoEntity.Train;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_train_list;
    }

    /**
     * Per-row click handler that keeps the context and the entry and adapter set by the latest
     * bind.
     */
    class OnClick implements View.OnClickListener {

        private Context mContext;
        private ResumeInfoEntity.Train mTrain;
        private ActivityResumeTrainListAdapter mAdapter;

        public OnClick(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ResumeInfoEntity.Train train, ActivityResumeTrainListAdapter adapter) {
            mTrain = train;
            this.mAdapter = adapter;

        }

        @Override
        public void onClick(View v) {

            // Non-Activity contexts cannot start the editor for a result, so all taps are ignored
            // then.
            if (mContext instanceof Activity) {

                int viewId = v.getId();

                // Edit opens the training editor with the adapter's resume id and this entry, and
                // the result returns under request code 1110.
                if (viewId == R.id.relEdit) {
                    ((Activity) mContext).startActivityForResult(ActivityResumeTrainEdit.getJumpIntent(mContext, mAdapter.getResumeId(), mTrain), 1110);
                } else if (viewId == R.id.tvExpand) {

                    // The current label decides the direction. A label equal to the expand string
                    // opens all lines and switches the label to collapse; anything else clamps the
                    // content back to three lines.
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

                } else if (viewId == R.id.linearMore) {

                    // The target screen is named by class string rather than class reference, and
                    // receives a fixed title, the signed-in user's uid from Dysso, and this
                    // entry's cid.
                    Intent learnIntent = new Intent();
                    learnIntent.setClassName(mContext, "com.dy.imsa.ui.activity.GuideStudyActivity");
                    learnIntent.putExtra("title", "学习痕迹");
                    learnIntent.putExtra("uid", Dysso.getUid());
                    learnIntent.putExtra("cid", mTrain.getCid());
                    mContext.startActivity(learnIntent);

                }

            }
        }
    }
}
