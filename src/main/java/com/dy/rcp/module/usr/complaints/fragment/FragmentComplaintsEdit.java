/*
 * A form for filing a complaint against a course teacher. The user picks a course and then a
 * teacher in separate activities, marks one preset reason, types their own reason, or both, and
 * submits from the options menu. Both picks come back through onActivityResult into mCg and
 * mSelectUsr, and a new course clears the teacher. submit validates the form and then sends a
 * report request. Its observer shows a loading dialog, finishes the activity with RESULT_OK on
 * success, and shows a toast on error.
 */
package com.dy.rcp.module.usr.complaints.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.CourseGroup;
import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.rcp.module.usr.complaints.activity.ActivitySelectCourseTeach;
import com.dy.rcp.module.usr.complaints.activity.ActivitySelectUsrCourse;
import com.dy.rcp.module.usr.complaints.entity.SelectCourseEntity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.ReportDetailActivity;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.fragment.CommonFragment;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程老师投诉界面-编辑界面
 */
public class FragmentComplaintsEdit extends CommonFragment implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell a teacher pick from a course pick.
     */
    public static final int REQUEST_CODE_SELECT_USR = 110;

    public static final int REQUEST_CODE_SELECT_COURSE = 120;

    private CourseGroup mCourseGroup;

    private ScrollView mScrollView;
    private View mSelectCourseItem;
    private View mSelectObjectItem;
    private LinearLayout mFeedbackReasonLayout;
    private EditText mOtherReason;

    private TextView mCourseName;
    private TextView mObjectName;

    /**
     * Preset reason texts. Index i matches entry i of feedbackReasonItems and the tag on row i.
     */
    private String[] feedbackReasons;
    private TextView tv_notice;

    /**
     * One holder per reason row, in display order. mCurrentFeedbackReasonItem is either null or
     * one of these entries.
     */
    private ArrayList<FeedbackReasonItemHolder> feedbackReasonItems = new ArrayList<>();
    private FeedbackReasonItemHolder mCurrentFeedbackReasonItem;

    private LoadingDialog dialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_feedback;
    }

    @Override
    public void initView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Without this, onCreateOptionsMenu is not called and the submit item never appears.
        setHasOptionsMenu(true);
        // The reasons must be loaded before initFeedbackReasonLayout, which loops over them.
        feedbackReasons = getResources().getStringArray(R.array.rcp_array_complaints_content);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mSelectCourseItem = findViewById(R.id.item_select_course);
        mSelectObjectItem = findViewById(R.id.item_select_object);
        mFeedbackReasonLayout = (LinearLayout) findViewById(R.id.layout_feedback_reason);
        mCourseName = (TextView) findViewById(R.id.tv_feedback_course);
        mObjectName = (TextView) findViewById(R.id.tv_feedback_object);
        mOtherReason = (EditText) findViewById(R.id.et_other_reason);
        tv_notice = (TextView) findViewById(R.id.tv_notice);

        mOtherReason.clearFocus();

        initFeedbackReasonLayout(layoutInflater);

        tv_notice.setOnClickListener(this);
        mSelectCourseItem.setOnClickListener(this);
        mSelectObjectItem.setOnClickListener(this);

        // Touching the scroll area hides the keyboard. Returning false leaves the event to the
        // scroll view, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyBoard(getContext(), mOtherReason);
                return false;
            }
        });
    }

    /**
     * The course picked in ActivitySelectUsrCourse, with its teacher map. It is null until a pick
     * returns, and no teacher can be chosen before then.
     */
    private SelectCourseEntity mCg;

    /**
     * The chosen teacher. It is reset to null whenever a new course arrives, and submit requires
     * it.
     */
    private NewUserData.Data.Usr mSelectUsr;

    private void setCourseData() {
        // With no course the label is cleared so an old title doesn't linger. A null title also
        // shows as empty.
        if (mCg == null || mCg.getCourseContactEntity() == null) {
            mCourseName.setText("");
        } else {
            CourseContactEntity entity = mCg.getCourseContactEntity();
            mCourseName.setText(entity.getTitle() == null ? "" : entity.getTitle());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rcp_menu_submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each row's tag is its index, which onClick reads back to select the row, and the last row's
     * divider is hidden. For example, with 4 reasons the tags run from 0 to 3 and only row 3 loses
     * its divider.
     */
    private void initFeedbackReasonLayout(LayoutInflater layoutInflater) {
        for (int i = 0; i < feedbackReasons.length; i++) {
            // attachToRoot is false so the row gets layout params from mFeedbackReasonLayout but
            // is added by hand below, after its holder is set up.
            View ctv = layoutInflater.inflate(R.layout.rcp_fragment_item_usr_course, mFeedbackReasonLayout, false);
            ctv.setTag(i);
            ctv.setOnClickListener(this);
            FeedbackReasonItemHolder holder = new FeedbackReasonItemHolder(ctv);
            holder.text.setText(feedbackReasons[i]);
            if (i == feedbackReasons.length - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            }
            feedbackReasonItems.add(holder);
            mFeedbackReasonLayout.addView(ctv);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_select_course) {
            // Passes the current course id, or an empty string when none is picked. The result
            // returns under REQUEST_CODE_SELECT_COURSE.
            Intent intent = ActivitySelectUsrCourse.getJumpIntent(getContext(), mCg != null && mCg.getCourseContactEntity() != null ? mCg.getCourseContactEntity().get_id() : "");
            startActivityForResult(intent, REQUEST_CODE_SELECT_COURSE);
        } else if (id == R.id.item_select_object) {
            clickSelectUsr();
        } else if (id == R.id.item_text_select) {
            // The tag set in initFeedbackReasonLayout is the row's index into feedbackReasonItems.
            int position = (int) v.getTag();
            selectFeedbackReason(position);
        } else if (id == R.id.btn_back) {
            getActivity().finish();
        } else if (id == R.id.tv_notice) {
            getActivity().startActivity(ReportDetailActivity.getJumpIntent("投诉",getContext()));
        }
    }

    /**
     * Builds the teacher list by mapping the course's teacher ids through mCg's teacher map and
     * skipping ids with no user. For example, teachers a, b and c with users only for a and c give
     * a two-item list.
     */
    private void clickSelectUsr() {
        if (mCg == null) {
            ToastUtil.toastShort("请先选择投诉的课程");
        } else if (mCg.getCourseContactEntity() != null && mCg.getCourseContactEntity().getTeachers() != null && !mCg.getCourseContactEntity().getTeachers().isEmpty()) {

            CourseContactEntity courseEntity = mCg.getCourseContactEntity();
            List<String> list = courseEntity.getTeachers();

            List<NewUserData.Data.Usr> usrs = new ArrayList<>();

            if (list == null) {
                list = new ArrayList<>();
            }

            for (int i = 0; i < list.size(); i++) {
                if (mCg.getTeacherUsr() != null) {
                    NewUserData.Data.Usr usr = mCg.getTeacherUsr().get(list.get(i));
                    if (usr != null) {
                        usrs.add(usr);
                    }
                }
            }
            // The list is sent with an empty key and the current teacher id, or an empty string.
            // The pick comes back under REQUEST_CODE_SELECT_USR.
            Intent intent = ActivitySelectCourseTeach.getJumpIntent(getContext(), "", (ArrayList) usrs, mSelectUsr == null ? "" : mSelectUsr.getId());
            startActivityForResult(intent, REQUEST_CODE_SELECT_USR);
        } else {
            ToastUtil.toastShort("当前课程没有可选择投诉的老师");
        }
    }

    /**
     * position是选择的投诉原因的索引
     */
    private void selectFeedbackReason(int position) {
        // 拿到选择的投诉原因项
        FeedbackReasonItemHolder currentFeedbackReasonItem = feedbackReasonItems.get(position);
        if (currentFeedbackReasonItem == mCurrentFeedbackReasonItem) {// 如果选择原因等于当前选择的原因
            // Tapping the marked row again unmarks it and leaves no preset reason chosen.
            mCurrentFeedbackReasonItem.selectBtn.setVisibility(View.INVISIBLE);
            mCurrentFeedbackReasonItem = null;
        } else {
            // The old mark is hidden first, so at most one row shows as selected.
            if (mCurrentFeedbackReasonItem != null) {
                mCurrentFeedbackReasonItem.selectBtn.setVisibility(View.INVISIBLE);
            }
            mCurrentFeedbackReasonItem = currentFeedbackReasonItem;
            if (mCurrentFeedbackReasonItem != null) {
                mCurrentFeedbackReasonItem.selectBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 有投诉原因则返回投诉原因
     */
    private String getFeedbackReason() {
        if (mCurrentFeedbackReasonItem != null) {
            return mCurrentFeedbackReasonItem.text.getText().toString();
        }
        // An empty string means no preset reason, so checkCanSubmit then needs non-blank typed
        // text instead.
        return "";
    }

    /**
     * Checks run in order: course, then teacher, then reason. The first missing item shows a toast
     * and stops the submit. Either a marked preset or typed text that is non-blank after trimming
     * satisfies the reason check.
     */
    private boolean checkCanSubmit() {
        if (mCg == null || mCg.getCourseContactEntity() == null) {
            ToastUtil.toastShort("请选择投诉的课程");
            return false;
        } else if (mSelectUsr == null) {
            CToastUtil.toastShort(getContext(), "请选择举报对象");
            return false;
        } else if (!mOtherReason.getText().toString().trim().isEmpty() || !TextUtils.isEmpty(getFeedbackReason())) {
            return true;
        } else {
            ToastUtil.toastShort("请选择投诉原因");
            return false;
        }
    }

    private void submit() {
        if (checkCanSubmit()) {
            feedback();
        }
    }

    /**
     * Sends the token, the preset reason (possibly empty), the teacher id, and JSON extras. The
     * extras hold the course id under cid and, when the text is non-empty, the typed text under
     * other. For example, course c1 with the text "late" gives {"cid":"c1","other":"late"}.
     */
    private void feedback() {
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("cid", mCg.getCourseContactEntity().get_id() );
        String otherReason = mOtherReason.getText().toString();
        // The check uses the untrimmed text, so text made only of spaces is still sent if a preset
        // reason let the form pass.
        if (!otherReason.isEmpty()) {
            extMap.put("other", otherReason);
        }

        HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().reportInfo(
                Dysso.getToken(),
                 getFeedbackReason(),
                 (mSelectUsr != null ? mSelectUsr.getId() : ""),
                 GsonUtil.toJson(extMap)
        );

        // The observer drives the loading dialog and handles the outcome of the request.
        dataGet.register(new ObsSubmit());
        dataGet.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An error while reading a result, such as a ClassCastException from an extra of an
        // unexpected type, is printed and otherwise ignored.
        try {
            if (requestCode == REQUEST_CODE_SELECT_COURSE && resultCode == Activity.RESULT_OK && data != null) {
                mCg = (SelectCourseEntity) data.getSerializableExtra("data");
                // A new course invalidates the chosen teacher, so the teacher is cleared and its
                // label emptied before the course label updates.
                mSelectUsr = null;
                selectFeedbackObject(mSelectUsr);
                setCourseData();
            } else if (requestCode == REQUEST_CODE_SELECT_USR && resultCode == Activity.RESULT_OK && data != null) {
                // The teacher picker returns the chosen user under
                // FragmentCourseTeacherSelect.KEY_RESULT_DATA.
                mSelectUsr = (NewUserData.Data.Usr) data.getSerializableExtra(FragmentCourseTeacherSelect.KEY_RESULT_DATA);
                selectFeedbackObject(mSelectUsr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectCourseGroup(CourseGroup cg) {
        if (mCourseGroup == null || (cg.get_id() != null && !cg.get_id().equals(mCourseGroup.get_id()))) {
            mCourseName.setText(cg.getTitle());
            mObjectName.setText("无");
            mCourseGroup = cg;
        }
    }

    /**
     * A missing user or name shows an empty label.
     */
    private void selectFeedbackObject(NewUserData.Data.Usr usr) {
        if (usr == null || usr.getName() == null) {
            mObjectName.setText("");
        } else {
            mObjectName.setText(usr.getName());
        }
    }

    /**
     * The dialog is created once and reused for later submissions.
     */
    private void showLoading() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity(), "正在提交...");
        }
        dialog.show();
    }

    private void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Holds one reason row's views. The text size and colour are set from resources here in code,
     * whatever the row layout declares.
     */
    public static class FeedbackReasonItemHolder extends CommonAdapter.ViewHolder {
        TextView text;
        View divider;
        View selectBtn;

        public FeedbackReasonItemHolder(View v) {
            super(v);
            text = (TextView) findViewById(R.id.tv_select);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().getDimension(R.dimen.kx_font_one));
            text.setTextColor(v.getResources().getColor(R.color.kx_font_one));
            divider = findViewById(R.id.divider);
            selectBtn = findViewById(R.id.btn_select);
        }
    }

    /**
     * Handles the report request: onBegin shows the loading dialog and onComplete hides it.
     */
    class ObsSubmit extends ObserverAdapter<CommonBean> {

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The activity is closed only while the fragment is still attached. RESULT_OK tells
            // the caller the report went through.
            if (isAdded() && getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // For codes 1001 and 1002, the server message is replaced with a fixed "please wait a
            // little" text.
            if (code == 1002 || code == 1001) {
                msg = "别急，酷校工作人员还需要一点时间处理你的问题哦～";
            }
            // An empty message is shown after a "report failed" prefix. Any other message is shown
            // as is.
            if (TextUtils.isEmpty(msg)) {
                CToastUtil.toastShort(getContext(), "举报失败：" + msg);
            } else {
                CToastUtil.toastShort(getContext(), msg);
            }
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }
}
