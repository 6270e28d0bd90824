/*
 * Binds one CourseEntity row of FragmentMyCourseListAdapter. The row shows the cover, a title
 * highlighted by a search key, up to four info tags, a live tip, a score, a status badge and an
 * appraise-button label. initViewHolder must run first: it looks up the views once and creates one
 * listener object per action. setItemView runs on every bind. It first hands the current course,
 * plus the activity and appraisal the adapter holds for that course id, to those listeners, then
 * fills the views. Clicks open course content, guided study, the live page or an appraisal choice
 * dialog, and a long press passes the course to the adapter's quitCourseOptions.
 */
package com.dy.rcp.module.home.adapter.holder.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.util.TextViewHighlightUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseLiveActivity;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.module.course.activity.ActivityCourseServiceAppraiseTeacherList;
import com.dy.rcp.module.home.adapter.FragmentMyCourseListAdapter;
import com.dy.rcp.module.home.dialog.CourseAppraiseDialog;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FragmentMyCourseListAdapterHolder extends ItemHolder<FragmentMyCourseListAdapter, CourseEntity> {

    private View mScoreLayout;
    private TextView mTvScore;
    private View mViewImgCourseMask;
    /**
     * Shared by every bind to format the service end date; mDate is overwritten on each call
     * instead of being reallocated.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate = new Date();
    private View mLiveLayout;
    private TextView mTvLiveName;
    private View mItemView;
    private TextView mTvCourseName;
    private SimpleDraweeView mImgCoursePhoto;
    private TextView mTvTag1;
    private TextView mTvTag2;
    private TextView mTvTag3;
    private TextView mTvTag4;
    private TextView mTvStatusTag;
    /**
     * Tag views in display order, filled by setTagText. The array is built at the end of
     * initViewHolder, so it is null before that.
     */
    private TextView[] mTags;
    private SimpleDraweeView mImgTagOrg;
    private Button mBtStudy;
    private Button mBtEva;
    private Button mBtDetail;
    private OnClickStudyDetail mOnClickStudyDetail;
    private OnClickGoStudy mOnClickStudy;
    private OnClickLiveItem mOnClickLiveItem;
    private OnClickAppraise mOnClickAppraise;
    /**
     * Created on the first course-appraisal choice, then reused for later ones from this holder.
     */
    private CourseAppraiseDialog mAppraiseDialog;
    private OnLongClickItem mOnLongClickItem;
    /**
     * Search key; when empty, the course name is shown plain, otherwise matches are highlighted.
     */
    private String mKey;

    /**
     * type is passed straight to ItemHolder.
     */
    public FragmentMyCourseListAdapterHolder(int type, String key) {
        super(type);
        mKey = key;
    }

    /**
     * Listener objects are created once per holder and stay attached to their views. Later binds
     * only swap the data they act on. The appraise listener keeps the item view's context for the
     * dialogs it opens.
     */
    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);

        mOnClickStudyDetail = new OnClickStudyDetail();
        mOnClickStudy = new OnClickGoStudy();
        mOnClickLiveItem = new OnClickLiveItem();
        mOnClickAppraise = new OnClickAppraise(ch.getItemView().getContext());
        mOnLongClickItem = new OnLongClickItem();

        mTvScore = ch.findViewById(R.id.tvScore);
        mScoreLayout = ch.findViewById(R.id.scoreLayout);
        mViewImgCourseMask = ch.findViewById(R.id.viewImgCourseMask);
        mItemView = ch.getItemView();
        mLiveLayout = ch.findViewById(R.id.liveLayout);
        mTvLiveName = ch.findViewById(R.id.tvLiveName);
        mTvCourseName = ch.findViewById(R.id.tvCourseName);
        mTvTag1 = ch.findViewById(R.id.tvTag1);
        mTvTag2 = ch.findViewById(R.id.tvTag2);
        mTvTag3 = ch.findViewById(R.id.tvTag3);
        mTvTag4 = ch.findViewById(R.id.tvTag4);
        mTvStatusTag = ch.findViewById(R.id.tvStatusTag);
        mImgTagOrg = ch.findViewById(R.id.imgTagOrg);
        mImgCoursePhoto = ch.findViewById(R.id.imgCoursePhoto);
        mBtStudy = ch.findViewById(R.id.btStudy);
        mBtEva = ch.findViewById(R.id.btEva);
        mBtDetail = ch.findViewById(R.id.btDetail);
        ch.getItemView().setOnLongClickListener(mOnLongClickItem);

        mBtDetail.setOnClickListener(mOnClickStudyDetail);
        mLiveLayout.setOnClickListener(mOnClickLiveItem);
        mBtStudy.setOnClickListener(mOnClickStudy);
        mBtEva.setOnClickListener(mOnClickAppraise);

        mTags = new TextView[]{mTvTag1, mTvTag2, mTvTag3, mTvTag4};
    }

    /**
     * Every listener's data is replaced on each bind, because the holder is reused for different
     * courses. Without this, a click would act on a previously shown course.
     */
    @Override
    public void setItemView(FragmentMyCourseListAdapter adapter, CourseEntity courseEntity, CommonHolder commonHolder, int i) {
        mOnLongClickItem.setData(adapter, courseEntity);    // 长按删除

        mOnClickStudyDetail.setData(courseEntity);

        mOnClickLiveItem.setData(courseEntity);

        mOnClickStudy.setData(courseEntity, adapter.getActivity(courseEntity.getId()));

        mOnClickAppraise.setData(courseEntity, adapter.getCourseAppraise(courseEntity.getId()));

        String courseName = courseEntity.getTitle() == null ? "" : courseEntity.getTitle();
        String courseImg = getCourseImg(courseEntity);
        String learnedProgress = getStudyProgressText(adapter.getContext(), courseEntity);
        String serviceTime = getServiceTime(adapter, courseEntity.getId());
        String serviceEndTime = getServiceEndTime(adapter, courseEntity.getId());
        // Tag order is credits, progress, service time, end time; setTagText skips empty ones and
        // shifts the rest forward.
        String credits = getCreditsText(adapter.getContext(), courseEntity);

        setTvStatus(courseEntity);
        mImgCoursePhoto.setImageURI(courseImg);
        setCourseName(courseName);
        setTagText(new String[]{credits, learnedProgress, serviceTime, serviceEndTime});

        setCourseStatus(adapter.getContext(), courseEntity.getStatus());
        // Runs after setCourseStatus and can turn the cover mask back on. A status 300 course with
        // a total score ends with the mask visible, although setCourseStatus hid it.
        setCourseScore(courseEntity);
        setAppraiseText(adapter.getCourseAppraise(courseEntity.getId()));
    }

    /**
     * With no extra or no totalScore, only the score layout is hidden and the mask keeps the state
     * setCourseStatus gave it. Otherwise a score of "85" shows as 85 followed by the score unit,
     * and the mask is forced visible.
     */
    private void setCourseScore(CourseEntity courseEntity) {
        String totalScore = courseEntity.getExtra() == null ? null : courseEntity.getExtra().getTotalScore();
        if (totalScore == null) {
            mScoreLayout.setVisibility(View.GONE);
        } else {
            mScoreLayout.setVisibility(View.VISIBLE);
            mTvScore.setText(totalScore + "分");
            mViewImgCourseMask.setVisibility(View.VISIBLE);
        }
    }

    private void setCourseName(String courseName) {
        if (TextUtils.isEmpty(mKey)) {
            mTvCourseName.setText(courseName);
        } else {
            TextViewHighlightUtil.highlight(mTvCourseName, courseName, mKey);
        }
    }

    /**
     * Only the first contents entry counts. The course is treated as appraised when that entry has
     * non-empty text, which gives the view-appraisal label. A null appraisal, an empty contents
     * list or blank text gives the write-appraisal label.
     */
    private void setAppraiseText(AppraiseBodyEntity courseAppraise) {
        boolean appraised = false;
        if (courseAppraise != null && courseAppraise.getContents() != null &&
                !courseAppraise.getContents().isEmpty()) {
            AppraiseBodyEntity.ContentsBean entity = courseAppraise.getContents().get(0);
            String content = entity.getText();
            if (!TextUtils.isEmpty(content)) {
                appraised = true;
            }
        }
        if (appraised) {
            mBtEva.setText("查看评价");
        } else {
            mBtEva.setText("我要评价");
        }
    }

    /**
     * The live bar shows only when a current TV item exists and asks for its living tip; that tip
     * becomes the bar's text.
     */
    private void setTvStatus(CourseEntity courseEntity) {
        if (courseEntity.getCurrentTVItem() != null &&
                courseEntity.getCurrentTVItem().isShowLivingTip()) {
            mLiveLayout.setVisibility(View.VISIBLE);
            mTvLiveName.setText(courseEntity.getCurrentTVItem().getLivingTip());
        } else {
            mLiveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Status 400 shows its badge, turns the mask on and disables the row. Status 300 shows its
     * badge but keeps the row enabled and the mask hidden. Any other value hides the badge as
     * INVISIBLE, so its space stays reserved.
     */
    private void setCourseStatus(Context context, int status) {
        if (status == 400) {
            mTvStatusTag.setBackgroundResource(R.drawable.rcp_img_tab_disable);

            mTvStatusTag.setText("已禁用");
            mTvStatusTag.setVisibility(View.VISIBLE);
            mViewImgCourseMask.setVisibility(View.VISIBLE);
            setItemViewEnable(context, false);
        } else if (status == 300) {
            mTvStatusTag.setBackgroundResource(R.drawable.rcp_img_tab_lower);

            mTvStatusTag.setText("已下架");
            mTvStatusTag.setVisibility(View.VISIBLE);
            mViewImgCourseMask.setVisibility(View.GONE);
            setItemViewEnable(context, true);
        } else {
            mViewImgCourseMask.setVisibility(View.GONE);
            mTvStatusTag.setVisibility(View.INVISIBLE);
            setItemViewEnable(context, true);
        }
    }

    /**
     * Both branches set the enabled state, text colours and organisation icon of every affected
     * view. A recycled holder therefore never keeps the previous row's disabled look.
     */
    private void setItemViewEnable(Context context, boolean isEn) {
        mItemView.setEnabled(isEn);
        if (isEn) {
            mBtDetail.setEnabled(true);
            mBtEva.setEnabled(true);
            mBtStudy.setEnabled(true);

            mTvCourseName.setTextColor(context.getResources().getColor(R.color.kx_font_one));
            mTvTag1.setTextColor(context.getResources().getColor(R.color.kx_font_three));
            mTvTag2.setTextColor(context.getResources().getColor(R.color.kx_font_three));
            mTvTag3.setTextColor(context.getResources().getColor(R.color.kx_font_three));
            mTvTag4.setTextColor(context.getResources().getColor(R.color.kx_font_three));
            mImgTagOrg.setImageResource(R.drawable.rcp_img_tag_organization);
        } else {
            mBtDetail.setEnabled(false);
            mBtEva.setEnabled(false);
            mBtStudy.setEnabled(false);

            mTvCourseName.setTextColor(context.getResources().getColor(R.color.kx_font_four));
            mTvTag1.setTextColor(context.getResources().getColor(R.color.kx_font_four));
            mTvTag2.setTextColor(context.getResources().getColor(R.color.kx_font_four));
            mTvTag3.setTextColor(context.getResources().getColor(R.color.kx_font_four));
            mTvTag4.setTextColor(context.getResources().getColor(R.color.kx_font_four));
            mImgTagOrg.setImageResource(R.drawable.rcp_img_tag_organization_unselect);
        }
    }

    /**
     * Empty strings are skipped by advancing the source index through count while holding i back,
     * and views left over at the end are cleared. Example: arr {"", P, T, E}. At i=0 the empty
     * entry sets count=1, so views 0 to 2 get P, T and E. At i=3 the index reaches 4, past the
     * end, so view 3 is emptied. Each skip raises the index, so the loop always ends.
     */
    private void setTagText(String[] arr) {
        int count = 0;
        for (int i = 0; i < mTags.length; i++) {
            int arrCount = i + count;
            TextView tvTag = mTags[i];

            if (arr.length <= arrCount) {
                tvTag.setText("");
            } else {
                String tag = arr[arrCount];
                if (TextUtils.isEmpty(tag)) {
                    // 跳过空标签，当前控件改用下一个文本
                    count++;
                    i--;
                } else {
                    tvTag.setText(tag);
                }
            }
        }
    }

    /**
     * Returns "" when there is no credit, which setTagText then skips. Otherwise the credit string
     * is inserted into the rcp_has_credits template.
     */
    private String getCreditsText(Context context, CourseEntity courseEntity) {

        String returnText = "";
        if (courseEntity != null && courseEntity.getExtra() != null && courseEntity.getExtra().getObtainCredit() != null) {
            String credit = courseEntity.getExtra().getObtainCredit();
            if (!TextUtils.isEmpty(credit)) {
                returnText = String.format(context.getResources().getString(R.string.rcp_has_credits), credit);
            }
        }

        return returnText;
    }

    /**
     * A null course id is looked up as "". With no activity, an empty value goes into the
     * template. An end time of zero or less shows "- -". Otherwise it is formatted as yyyy-MM-dd
     * in the device's default time zone, using the shared mDate and mFormat.
     */
    private String getServiceEndTime(FragmentMyCourseListAdapter adapter, String cid) {
        ActivityEntity entity = adapter.getActivity(cid == null ? "" : cid);
        String valueText = "";
        if (entity != null) {
            long endTime = entity.getEndTime();
            if (endTime <= 0) {
                valueText = "- -";
            } else {
                mDate.setTime(endTime);
                valueText = mFormat.format(mDate);
            }
        }
        return String.format(adapter.getContext().getResources().getString(R.string.rcp_service_end_time), valueText);
    }

    /**
     * Shows "- -" when there is no activity or its duration is zero; otherwise
     * Tools.formatLong2Day renders the duration.
     */
    private String getServiceTime(FragmentMyCourseListAdapter adapter, String cid) {
        String valueText = "- -";
        ActivityEntity entity = adapter.getActivity(cid == null ? "" : cid);
        if (entity != null && entity.getDuration() != 0) {
            valueText = Tools.formatLong2Day(entity.getDuration());
        }
        String returnText = String.format(adapter.getContext().getResources().getString(R.string.rcp_service_time), valueText);

        return returnText;
    }

    /**
     * Multiplying by 1f avoids integer division, which would give 0 whenever fewer items are
     * learned than exist. 1 of 3 gives 33.33, which truncates to 33 and becomes "33%". If either
     * count is zero, the result is 0%. The percent sign is appended after the template is
     * formatted.
     */
    private String getStudyProgressText(Context context, CourseEntity courseEntity) {
        int percent = 0;
        if (courseEntity != null && courseEntity.getExtra() != null) {
            int p = courseEntity.getExtra().getLearnedItem();
            int t = courseEntity.getExtra().getTotalItem();
            if (p != 0 && t != 0) {
                percent = (int) (p / (t * 1f) * 100);
            }
        }
        String text = String.format(context.getResources().getString(R.string.rcp_have_learned_progress), percent) + "%";
        return text;
    }

    /**
     * Returns the first image, or "" when the list is null or empty or its first element is null.
     */
    private String getCourseImg(CourseEntity courseEntity) {

        if (courseEntity != null && courseEntity.getImgs() != null && !courseEntity.getImgs().isEmpty()) {
            if (courseEntity.getImgs().get(0) == null) {
                return "";
            } else {
                return courseEntity.getImgs().get(0);
            }
        }

        return "";
    }

    /**
     * Claims any CourseEntity item, whatever its position.
     */
    @Override
    public boolean isSelectItem(FragmentMyCourseListAdapter fragmentMyCourseListAdapter, int i, Object o) {

        if (o instanceof CourseEntity) {
            return true;
        }

        return false;

    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_study_list;
    }

    /**
     * 课程评价，选择dialog
     */
    private void showAppraiseOptionDialog(Context context, CourseEntity courseEntity, AppraiseBodyEntity courseAppraise) {
        // The chosen option is told apart by comparing its label with the two string resources.
        // The course option shows the shared appraisal dialog with this course's current
        // appraisal. The service option opens the teacher list for the course. The option dialog
        // is dismissed after either choice.
        String[] array = new String[]{context.getString(R.string.rcp_course_appraise), context.getString(R.string.rcp_course_service_appraise)};
        List<String> strings = new ArrayList<>(Arrays.asList(array));

        final KxOptionDialog kxOptionDialog = new KxOptionDialog(context, strings);
        kxOptionDialog.setOnClickOptionItem(new KxOptionDialog.OnClickOptionItem() {
            @Override
            public void onClickItem(int index, String item) {
                if (context.getString(R.string.rcp_course_appraise).equals(item)) {

                    if (mAppraiseDialog == null) {
                        mAppraiseDialog = new CourseAppraiseDialog(context);
                    }
                    mAppraiseDialog.setData(courseEntity.getId(), courseAppraise);
                    mAppraiseDialog.show();
                } else if (context.getString(R.string.rcp_course_service_appraise).equals(item)) {
                    context.startActivity(ActivityCourseServiceAppraiseTeacherList.getJumpIntent(context, courseEntity.getId()));
                }
                kxOptionDialog.dismiss();
            }
        });
        kxOptionDialog.show();
    }


    /**
     * 长按删除课程
     */
    class OnLongClickItem implements View.OnLongClickListener {
        /**
         * Long-press handler; the adapter and course are replaced on each bind. Returning false
         * reports the long press as not consumed.
         */
        private FragmentMyCourseListAdapter mAdapter;
        private CourseEntity mCourseEntity;

        public void setData(FragmentMyCourseListAdapter adapter, CourseEntity courseEntity) {
            mAdapter = adapter;
            mCourseEntity = courseEntity;
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.quitCourseOptions(mCourseEntity);
            return false;
        }
    }

    /**
     * Builds the aid from iids.text when present, else "". It then opens CourseContentActivity for
     * the course id, title and owner uid.
     */
    class OnClickGoStudy implements View.OnClickListener {
        private CourseEntity mEntity;
        private ActivityEntity mActivity;

        void setData(CourseEntity courseEntity, ActivityEntity activityEntity) {
            mEntity = courseEntity;
            mActivity = activityEntity;
        }

        @Override
        public void onClick(View v) {
            String aid = "";
            if (mEntity.getIids() != null && mEntity.getIids().getText() != null) {
                aid = mEntity.getIids().getText().getAid();
            }
            v.getContext().startActivity(CourseContentActivity.getStartIntent(v.getContext(),
                    mEntity.getId(), mEntity.getTitle(),mEntity.getUid(),aid,""));
        }
    }

    /**
     * Does nothing before the first bind. A null title or id is replaced by "", and the user id
     * and name come from Dysso.
     */
    class OnClickStudyDetail implements View.OnClickListener {
        private CourseEntity mCourseEntity;

        public void setData(CourseEntity courseEntity) {
            mCourseEntity = courseEntity;
        }

        @Override
        public void onClick(View v) {
            if (mCourseEntity == null) {
                return;
            }
            String courseName = mCourseEntity.getTitle() == null ? "" : mCourseEntity.getTitle();
            String courseId = mCourseEntity.getId() == null ? "" : mCourseEntity.getId();
            String uid = Dysso.getUid();
            String userName = Dysso.getUserName();
            Intent learnIntent = GuideStudyActivity.getStartIntent(v.getContext(), courseName, uid, courseId, userName);
            v.getContext().startActivity(learnIntent);
        }
    }

    /**
     * 点击阅读直播课
     */
    class OnClickLiveItem implements View.OnClickListener {
        /**
         * Does nothing without a course or current TV item; otherwise opens the live page with the
         * course id and the TV item's id and subject name.
         */
        CourseEntity mEntity;

        void setData(CourseEntity courseEntity) {
            mEntity = courseEntity;
        }

        @Override
        public void onClick(View v) {
            if (mEntity == null || mEntity.getCurrentTVItem() == null) {
                return;
            }
            CourseEntity.TVItem courseTVItem = mEntity.getCurrentTVItem();
            v.getContext().startActivity(CourseLiveActivity.getLiveIntent(v.getContext(),
                    mEntity.getId(), courseTVItem.get_id(), courseTVItem.getSubjectName()));
        }
    }

    /**
     * Opens the dialog with the context captured at construction rather than the clicked view's
     * context. The course and appraisal are refreshed on each bind.
     */
    class OnClickAppraise implements View.OnClickListener {
        private AppraiseBodyEntity mCourseAppraise;
        private CourseEntity mCourseEntity;
        private Context mContext;

        public OnClickAppraise(Context context) {
            mContext = context;
        }

        public void setData(CourseEntity courseEntity, AppraiseBodyEntity courseAppraise) {
            mCourseEntity = courseEntity;
            mCourseAppraise = courseAppraise;
        }

        @Override
        public void onClick(View v) {
            showAppraiseOptionDialog(mContext, mCourseEntity, mCourseAppraise);
        }
    }
}
