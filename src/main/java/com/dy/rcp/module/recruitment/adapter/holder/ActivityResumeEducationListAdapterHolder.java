/*
 * Fills an education row from one resume education entry. setItemView builds the time, school,
 * degree, info and description strings through small helpers and writes them to five text views,
 * hiding info and description when they come out empty. A missing school or degree shows a "- -"
 * placeholder, while missing info parts or a missing description become empty. One OnClickEdit per
 * holder receives the current entry and adapter on each bind. A click on the edit area starts the
 * education edit screen for a result, passing the adapter's resume id and that entry.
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
import com.dy.rcp.module.recruitment.activity.ActivityResumeEducationEdit;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeEducationListAdapter;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityResumeEducationListAdapterHolder extends ItemHolder<ActivityResumeEducationListAdapter, ResumeInfoEntity.Education>{

  private TextView mTvTime;
  private TextView mTvName;
  private TextView mTvType;
  private TextView mTvInfo;
  private TextView mTvContent;
  private View mRelEdit;

  private OnClickEdit mOnClickEdit;

  /**
   * getTimeText shares these on every call: it sets mDate to the begin time and formats it, then
   * reuses the same Date for the end time. The pattern gives year and month, such as 2015-09.
   */
  private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM");
  private Date mDate = new Date();

  public ActivityResumeEducationListAdapterHolder(int itemLayoutId) {
    super(itemLayoutId);
  }

  @Override
  public void initViewHolder(CommonHolder commonHolder) {
    super.initViewHolder(commonHolder);
    mOnClickEdit = new OnClickEdit(commonHolder.getItemView().getContext());
    mTvTime = (TextView) commonHolder.findViewById(R.id.tvTime);
    mTvName = (TextView) commonHolder.findViewById(R.id.tvName);
    mTvType = (TextView) commonHolder.findViewById(R.id.tvType);
    mTvInfo = (TextView) commonHolder.findViewById(R.id.tvInfo);
    mTvContent = (TextView) commonHolder.findViewById(R.id.tvContent);
    mRelEdit = commonHolder.findViewById(R.id.relEdit);

    mRelEdit.setOnClickListener(mOnClickEdit);
  }

  @Override
  public void setItemView(ActivityResumeEducationListAdapter activityResumeEducationListAdapter, ResumeInfoEntity.Education education, CommonHolder commonHolder, int i) {

    // Rebinding updates the listener's data so that a click opens the entry now shown rather than
    // one this holder displayed earlier.
    mOnClickEdit.setData(education, activityResumeEducationListAdapter);

    String timeStr = getTimeText(education, activityResumeEducationListAdapter);
    String nameStr = getScrollName(education);
    String typeStr = getDegree(education);
    String infoStr = getInfo(education);
    String desStr = getDes(education);

    mTvTime.setText(timeStr);
    mTvName.setText(nameStr);
    mTvType.setText(typeStr);
    mTvInfo.setText(infoStr);
    mTvContent.setText(desStr);

    if (TextUtils.isEmpty(infoStr)) {
      mTvInfo.setVisibility(View.GONE);
    } else {
      mTvInfo.setVisibility(View.VISIBLE);
    }
    if (TextUtils.isEmpty(desStr)) {
      mTvContent.setVisibility(View.GONE);
    } else {
      mTvContent.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean isSelectItem(ActivityResumeEducationListAdapter activityResumeEducationListAdapter, int i, Object o) {
    return o instanceof ResumeInfoEntity.Education;
  }

  @Override
  public int getItemLayoutId() {
    return R.layout.rcp_item_education_list;
  }

  /**
   * Reads begin and end as epoch milliseconds and formats them in the default time zone. It then
   * places both into the rcp_resume_edu_time_interval string as its two arguments, begin first.
   */
  private String getTimeText(ResumeInfoEntity.Education education, ActivityResumeEducationListAdapter activityResumeEducationListAdapter) {
    String text;

    long begin = education.getBegin();
    long end = education.getEnd();

    mDate.setTime(begin);
    String beginStr = mDateFormat.format(mDate);

    mDate.setTime(end);
    String endStr = mDateFormat.format(mDate);

    text = String.format(activityResumeEducationListAdapter.getContext().getResources().getString(R.string.rcp_resume_edu_time_interval), beginStr, endStr);
    return text;
  }

  private String getScrollName(ResumeInfoEntity.Education education) {
    String text;

    text = education.getSchool() == null ? "- -" : education.getSchool();

    return text;
  }

  private String getDegree(ResumeInfoEntity.Education education) {
    String text;

    text = education.getEdu() == null ? "- -" : education.getEdu();

    return text;
  }

  /**
   * Joins college, specialty and categories with "/", skipping empty parts, and joins the
   * categories among themselves with "、". For example, a null college, specialty "Law" and
   * categories ["A", "B"] give "Law/A、B"; if all parts are empty the result is "".
   */
  private String getInfo(ResumeInfoEntity.Education education) {
    String text;

    String collegeStr = education.getCollege() == null ? "" : education.getCollege();
    String majorStr = education.getSpecialty() == null ? "" : education.getSpecialty();

    String proStr = "";
    if (education.getCategory() != null) {
      for (int i=0; i<education.getCategory().size(); i++) {
        String pro = education.getCategory().get(i);
        if (!TextUtils.isEmpty(proStr)) {
          proStr += "、";
        }
        proStr += pro;
      }
    }

    text = "";
    if (!TextUtils.isEmpty(collegeStr)) {
      text += collegeStr;
    }
    if (!TextUtils.isEmpty(majorStr)) {
      if (!TextUtils.isEmpty(text)) {
        text += "/";
      }
      text += majorStr;
    }
    if (!TextUtils.isEmpty(proStr)) {
      if (!TextUtils.isEmpty(text)) {
        text += "/";
      }
      text += proStr;
    }

    if (text == null) {
      text = "";
    }

    return text;
  }

  /**
   * A null description becomes "", which makes setItemView hide the content view.
   */
  private String getDes(ResumeInfoEntity.Education education) {
    String text;

    text = education.getDesc() == null ? "" : education.getDesc();

    return text;
  }

  class OnClickEdit implements View.OnClickListener {

    private Context mContext;

    private ResumeInfoEntity.Education mEdu;
    private ActivityResumeEducationListAdapter mAdapter;

    public OnClickEdit(Context context) {
      this.mContext = context;
    }

    public void setData(ResumeInfoEntity.Education education, ActivityResumeEducationListAdapter activityAdapter) {
      this.mEdu = education;
      this.mAdapter = activityAdapter;
    }

    @Override
    public void onClick(View view) {
      // Only an Activity context can start the edit screen; with any other context the click does
      // nothing.
      if (mContext instanceof Activity) {
        // 1110: request code for the education edit screen
        ((Activity) mContext).startActivityForResult(ActivityResumeEducationEdit.getJumpIntent(mContext, mAdapter.getResumeId(), mEdu), 1110);
      }
    }
  }
}
