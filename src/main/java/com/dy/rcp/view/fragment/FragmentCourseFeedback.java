/*
 * Runs a complaint form: the user picks a course and optionally a teacher on child screens opened
 * for result, checks at most one fixed reason or types free text, and submits. onActivityResult
 * stores the course returned for request 10 and the teacher returned for request 11, and switching
 * to a different course clears the teacher. feedback() sends the selection as GET parameters,
 * packing the course id and the free text into a JSON "ext" value. On code 0 it hands the response
 * data and the chosen course, teacher and course user back to the calling activity, then finishes.
 * A loading dialog stays up while the request runs.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.ComplainsListBean;
import com.dy.rcp.bean.CourseGroup;
import com.dy.rcp.bean.User;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.handler.NumberPager;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.ReportDetailActivity;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.fragment.CommonFragment;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class FragmentCourseFeedback extends CommonFragment implements View.OnClickListener {

    /**
     * Each label's index becomes the view tag of its row, and the label text itself is what gets
     * sent as the "text" parameter.
     */
    private final String[] feedbackReasons = new String[]{
            "课程内容广告过多",
            "课程内容违规",
            "老师响应不及时",
            "老师恶意骚扰",
            "老师专业水平太低",
    };

    View mSelectCourseItem;
    View mSelectObjectItem;

    CourseGroup mCourseGroup;
    /**
     * Teacher returned for request 11; while null, the complaint is sent against the course owner
     * in ownerId instead.
     */
    User mFeecbackObject;

    TextView mCourseName;
    TextView mObjectName;
    TextView mSubmitBtn;
    LinearLayout mFeedbackReasonLayout;
    ScrollView mScrollView;
    EditText mOtherReason;

    /**
     * Row that is currently checked, or null; at most one row shows its select mark at a time.
     */
    FeedbackReasonItemHolder mCurrentFeedbackReasonItem;
    ArrayList<FeedbackReasonItemHolder> feedbackReasonItems = new ArrayList<>();
    private TextView tv_notice;
    NumberPager mPager;

    /**
     * Uid of the course group from the last course-picker result; used as tid when no teacher is
     * chosen.
     */
    String ownerId;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_feedback;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText("投诉内容");
        findViewById(R.id.btn_back).setOnClickListener(this);


        mSubmitBtn = (TextView) findViewById(R.id.tv_right);
        mSubmitBtn.setText("提交");
        mSubmitBtn.setOnClickListener(this);
        mSubmitBtn.setVisibility(View.VISIBLE);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mSelectCourseItem = findViewById(R.id.item_select_course);
        mSelectObjectItem = findViewById(R.id.item_select_object);
        mFeedbackReasonLayout = (LinearLayout) findViewById(R.id.layout_feedback_reason);
        mCourseName = (TextView) findViewById(R.id.tv_feedback_course);
        mObjectName = (TextView) findViewById(R.id.tv_feedback_object);
        mOtherReason = (EditText) findViewById(R.id.et_other_reason);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        // The free-text field should not hold focus when the form opens.
        mOtherReason.clearFocus();

        initFeedbackReasonLayout(inflater);

        tv_notice.setOnClickListener(this);
        mSelectCourseItem.setOnClickListener(this);
        mSelectObjectItem.setOnClickListener(this);

        // Touching anywhere in the scroll area hides the keyboard; returning false lets the
        // ScrollView still scroll on the same touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyBoard(getContext(), mOtherReason);
                return false;
            }
        });
    }

    /**
     * Rows are added in array order and tagged with their index, so a row's tag is also its index
     * in feedbackReasonItems. They are inflated with attachToRoot false and added by hand, and
     * only the last row hides its divider.
     */
    private void initFeedbackReasonLayout(LayoutInflater inflater) {
        for (int i = 0; i < feedbackReasons.length; i++) {
            View reasonItem = inflater.inflate(R.layout.item_text_select2, mFeedbackReasonLayout, false);
            reasonItem.setTag(i);
            reasonItem.setOnClickListener(this);
            FeedbackReasonItemHolder holder = new FeedbackReasonItemHolder(reasonItem);
            holder.text.setText(feedbackReasons[i]);
            if (i == feedbackReasons.length - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            }
            feedbackReasonItems.add(holder);
            mFeedbackReasonLayout.addView(reasonItem);
        }
    }

    /**
     * All reason rows share the id item_text_select from their layout and are told apart only by
     * their tag.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.item_select_course) {
            Bundle bundle = new Bundle();
            if (mCourseGroup != null) {
                // Passing the current course id lets the picker mark the existing choice.
                bundle.putString("selectCid", mCourseGroup.get_id());
            }
            startActivityForResult(
                    CommonFragmentActivity.getStartIntent(getContext(), FragmentCourseFeedbackSelectCourse.class, bundle),
                    10);
        } else if (viewId == R.id.item_select_object) {
            // Teacher selection needs a chosen course that has at least one teacher; otherwise a
            // toast explains why nothing opens.
            if (mCourseGroup == null) {
                ToastUtil.toastShort("请先选择投诉的课程");
            } else if (mCourseGroup.getTeacherUsers() == null || mCourseGroup.getTeacherUsers().isEmpty()) {
                ToastUtil.toastShort("当前课程没有可选择投诉的对象");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("teachers", mCourseGroup.getTeacherUsers());
                if (mFeecbackObject != null) {
                    bundle.putString("selectUid", mFeecbackObject.getId());
                }
                startActivityForResult(
                        CommonFragmentActivity.getStartIntent(getContext(), FragmentCourseFeedbackSelectTeacher.class, bundle),
                        11);
            }
        } else if (v.getId() == R.id.tv_right) {
            submit();
        } else if (viewId == R.id.item_text_select) {
            int position = (int) v.getTag();
            selectFeedbackReason(position);
        } else if (viewId == R.id.btn_back) {
            getActivity().finish();
        } else if (viewId == R.id.tv_notice) {
            getActivity().startActivity(ReportDetailActivity.getJumpIntent("投诉", getContext()));
        }
    }

    /**
     * Toggles the check mark, for example: row 2 checked, tap row 4, then 2 is hidden and 4 shown;
     * tap row 4 again and no row is checked.
     */
    private void selectFeedbackReason(int position) {
        FeedbackReasonItemHolder currentFeedbackReasonItem = feedbackReasonItems.get(position);
        if (currentFeedbackReasonItem == mCurrentFeedbackReasonItem) {
            mCurrentFeedbackReasonItem.selectBtn.setVisibility(View.INVISIBLE);
            mCurrentFeedbackReasonItem = null;
        } else {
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
     * Returns the label of the checked row, or null when none is checked.
     */
    private String getFeedbackReason() {
        return mCurrentFeedbackReasonItem != null ? mCurrentFeedbackReasonItem.text.getText().toString() : null;
    }

    /**
     * Needs a course plus either a checked reason or non-blank free text; text of only spaces
     * counts as empty. Only the first missing item is toasted.
     */
    private boolean checkCanSubmit() {
        boolean canSubmit = false;
        if (mCourseGroup == null) {
            ToastUtil.toastShort("请选择投诉的课程");
        } else if (mOtherReason.getText().toString().trim().isEmpty() && getFeedbackReason() == null) {
            ToastUtil.toastShort("请选择投诉原因");
        } else {
            canSubmit = true;
        }
        return canSubmit;
    }

    private void submit() {
        if (checkCanSubmit()) {
            feedback();
        }
    }

    /**
     * The token and type are always sent; "text" is sent only when a reason row is checked.
     */
    private void feedback() {
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("type", "complain"));
        String feedbackReason = getFeedbackReason();
        if (feedbackReason != null) {
            args.add(new BasicNameValuePair("text", feedbackReason));
        }

        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("cid", mCourseGroup.get_id());
        // The text is stored as typed, without trimming; an empty field adds no "other" key.
        String otherReason = mOtherReason.getText().toString();
        if (!otherReason.isEmpty()) {
            extMap.put("other", otherReason);
        }
        // tid is the chosen teacher, else the course owner, and the owner case is flagged with
        // "owner":"1" inside ext.
        if (mFeecbackObject != null) {
            args.add(new BasicNameValuePair("tid", mFeecbackObject.getId()));
        } else {
            args.add(new BasicNameValuePair("tid", ownerId));
            extMap.put("owner","1");
        }
        // With no teacher and no free text, ext becomes a JSON object holding only "cid" and
        // "owner":"1".
        args.add(new BasicNameValuePair("ext", GsonUtil.toJson(extMap)));

        // the full url carries the user token, so only the endpoint is logged
        L.debug("course feedback url : {}", Config.getCourseFeedback());

        showLoading();
        H.doGet(Config.getCourseFeedback(), args, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String response) throws Exception {
                // An empty body is thrown into the catch below so it ends in the same failure
                // toast.
                try {
                    if (response == null || response.equals(""))
                        throw new IllegalArgumentException("");

                    JSONObject object = new JSONObject(response);
                    // 0 is success, 1001 means already reported, 1002 means an unhandled complaint
                    // already exists, and anything else is a failure; the finally block dismisses
                    // the dialog in every case.
                    int code = object.getInt("code");
                    if (code == 0) {
                        ToastUtil.toastShort("提交成功");
                        // The result must be set before finish() so the caller's onActivityResult
                        // receives it.
                        setResult(object.getString("data"));
                        hideLoading();
                        getActivity().finish();
                    } else if (code == 1001) {
                        ToastUtil.toastShort("你已经举报过了");
                    } else if (code == 1002) {
                        ToastUtil.toastShort("已存在未被处理的投诉");
                    } else {
                        ToastUtil.toastShort("提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toastShort("提交失败");
                } finally {
                    hideLoading();
                }
            }

            // Transport failure: the server was not reached.
            @Override
            public void onError(CBase cBase, String response, Throwable throwable) throws Exception {
                ToastUtil.toastShort("加载失败, 请检查网络");
                hideLoading();
            }
        });
    }


    /**
     * Extra keys of the result intent; each value is a JSON string except RESULT_DATA, which is
     * the raw "data" field.
     */
    public static final String RESULT_DATA = "result_data";
    public static final String RESULT_CG = "cg";
    public static final String RESULT_USR = "usr";
    public static final String RESULT_COURSE_USR = "course_usr";

    /**
     * The course is converted by a JSON round trip into ComplainsListBean.Course, and its uid is
     * the first teacher id, or "" when the list is empty. Any exception skips setting the result,
     * so the caller then gets no RESULT_OK.
     */
    private void setResult(String json) {
        try {
            Gson gson = GsonUtil.getInstance();
            Intent intent = new Intent();
            intent.putExtra(RESULT_DATA, json);
            if (cg != null) {
                ComplainsListBean.Course data = GsonUtil.fromJson(GsonUtil.toJson(cg), ComplainsListBean.Course.class);
                data.setUid(cg != null && cg.getTeachers().size() != 0 ? (String) cg.getTeachers().get(0) : "");
                intent.putExtra(RESULT_CG, gson.toJson(data));
            }
            if (user != null) {
                intent.putExtra(RESULT_USR, gson.toJson(user));
            }
            if (courseUsr != null) {
                intent.putExtra(RESULT_COURSE_USR, GsonUtil.toJson(courseUsr));
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last values returned by the two pickers, kept only so setResult can echo them back.
     */
    private CourseGroup cg;
    private User user;
    CardBean.Usr courseUsr;

    /**
     * Request 10 returns a serialized "courseGroup" and an optional JSON "usr"; request 11 returns
     * a serialized "user". Cancelled results or results without an intent are ignored, and
     * exceptions are only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
                cg = (CourseGroup) data.getSerializableExtra("courseGroup");
                String usrStr = data.getStringExtra("usr");
                if (usrStr != null) {
                    courseUsr = GsonUtil.fromJson(usrStr, CardBean.Usr.class);
                }
                if (cg != null) {
                    ownerId = cg.getUid();
                    selectCourseGroup(cg);
                }
            } else if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
                user = (User) data.getSerializableExtra("user");
                if (user != null) {
                    selectFeedbackObject(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A course is applied only when none is chosen yet or its id differs from the current one.
     * Applying it resets the teacher to "无", because the old teacher belongs to the previous
     * course; picking the same course keeps the teacher.
     */
    private void selectCourseGroup(CourseGroup cg) {
        if (mCourseGroup == null || (cg.get_id() != null && !cg.get_id().equals(mCourseGroup.get_id()))) {
            mCourseName.setText(cg.getTitle());
            mFeecbackObject = null;
            mObjectName.setText("无");
            mCourseGroup = cg;
        }
    }

    private void selectFeedbackObject(User user) {
        mFeecbackObject = user;
        mObjectName.setText(mFeecbackObject.getUsername());
    }

    private LoadingDialog dialog;

    /**
     * The dialog is created once on first use and reused for later submits.
     */
    private void showLoading() {
        if (dialog == null)
            dialog = new LoadingDialog(getActivity(), "正在提交...");
        dialog.show();
    }

    private void hideLoading() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Field initializers run after super(v) returns, so the base class already holds the row view
     * when these findViewById calls execute.
     */
    public static class FeedbackReasonItemHolder extends CommonAdapter.ViewHolder {

        TextView text = (TextView) findViewById(R.id.tv_select);
        View divider = findViewById(R.id.divider);
        View selectBtn = findViewById(R.id.btn_select);

        public FeedbackReasonItemHolder(View v) {
            super(v);
        }
    }


}
