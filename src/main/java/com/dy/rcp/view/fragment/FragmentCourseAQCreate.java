/*
 * Form fragment for creating or editing a course FAQ entry, with question text, answer text and up
 * to nine images for each, chosen through two photo-upload pickers. An existing item in the
 * arguments puts the screen in edit mode; otherwise a course id puts it in create mode. Saving
 * first checks that both texts are present. While either picker still reports unhandled photos,
 * the loading dialog is shown and the request waits until the upload callback calls createAQ
 * again. A create request posts a JSON body with the course id, an edit request posts form pairs
 * with the item id, and a successful response sets RESULT_OK and finishes the activity.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ViewUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.rcp.BaseApp;
import com.dy.rcp.bean.CourseQA;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.PickPhotoWithUploadView;
import com.dy.rcp.view.handler.GsonCallBack;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcpsdk.R;
import com.dy.sdk.fragment.CommonFragment;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.H;

public class FragmentCourseAQCreate extends CommonFragment implements View.OnClickListener {


    EditText mQuestionET;
    EditText mAnswerET;
    ScrollView mScrollView;
    PickPhotoWithUploadView mPickPhotoViewQ;
    PickPhotoWithUploadView mPickPhotoViewA;
    /**
     * Created lazily by getLoading; its show and dismiss listeners are what switch isNeedToSend.
     */
    Dialog mLoading;
    BaseTheme mTheme;
    /**
     * Non-null means edit mode; it decides the title, the form prefill and which request createAQ
     * sends.
     */
    CourseQA mCourseQA;

    /**
     * Only used by the create request.
     */
    String mCid;

    public static FragmentCourseAQCreate newInstance(CourseQA item, String cid) {
        FragmentCourseAQCreate fragment = new FragmentCourseAQCreate();
        fragment.setArguments(getBundle(item, cid));
        return fragment;
    }

    /**
     * The item may be null for create mode; the cid String is stored with putSerializable and read
     * back with getString.
     */
    public static Bundle getBundle(CourseQA item, String cid) {
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("cid", cid);
        return args;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_aq_create;
    }


    @Override
    public void initView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if (getArguments() != null) {
            mCid = getArguments().getString("cid");
            Serializable obj = getArguments().getSerializable("item");
            if (obj != null && obj instanceof CourseQA) {
                mCourseQA = (CourseQA) obj;
            }
        }
        // At least one of the two values is required; without either, the screen closes before any
        // view is set up.
        if (mCid == null && mCourseQA == null) {
            getActivity().finish();
            return;
        }

        // Swaps the back arrow for a left-hand cancel label, which onClick routes to
        // onBackPressed.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        View cancel = findViewById(R.id.tv_left);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_title);

        if (mCourseQA == null) {
            title.setText("新建常见问题");
        } else {
            title.setText("编辑常见问题");
        }

        TextView send = (TextView) findViewById(R.id.tv_right);
        send.setText("保存");
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);


        mQuestionET = (EditText) findViewById(R.id.et_question);
        mAnswerET = (EditText) findViewById(R.id.et_answer);
        mPickPhotoViewQ = (PickPhotoWithUploadView) findViewById(R.id.pick_photo_view_question);
        mPickPhotoViewA = (PickPhotoWithUploadView) findViewById(R.id.pick_photo_view_answer);

        mPickPhotoViewQ.setHandleUrl(BaseApp.getUrlHandler());
        mPickPhotoViewA.setHandleUrl(BaseApp.getUrlHandler());

        // Both pickers receive every activity result, so these distinct codes let each one tell
        // its own results apart in handleResult.
        mPickPhotoViewQ.setRequestCode(1);
        mPickPhotoViewA.setRequestCode(2);
        mPickPhotoViewQ.setTheme(getPickPhotoTheme());
        mPickPhotoViewA.setTheme(getPickPhotoTheme());

        mQuestionET.setOnTouchListener(mETOnTouchListener);
        mAnswerET.setOnTouchListener(mETOnTouchListener);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Touching the scroll area hides the keyboard; returning false still lets the ScrollView
        // scroll.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyBoard(getActivity());
                return false;
            }
        });

        mPickPhotoViewA.setCallBack(uploadPhotosCallBack);
        mPickPhotoViewQ.setCallBack(uploadPhotosCallBack);

        initCourseAQ();
    }

    private void initCourseAQ() {
        if (mCourseQA != null) {
            mQuestionET.setText(mCourseQA.getQuestion());
            // Puts the cursor after the existing question text; the answer field keeps the default
            // cursor position.
            mQuestionET.setSelection(mCourseQA.getQuestion().length());
            mAnswerET.setText(mCourseQA.getAnswer());
            mPickPhotoViewQ.setUrls(mCourseQA.getQuestionImgs());
            mPickPhotoViewA.setUrls(mCourseQA.getAnswerImgs());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_left) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_right) {
            createAQ();
        }

    }

    /**
     * Builds one theme and shares it between both pickers: camera allowed, at most nine images,
     * content type 2.
     */
    private BaseTheme getPickPhotoTheme() {
        if (mTheme == null) {
            mTheme = ThemeUtil.getPhotoPickerTheme(getContext());
            mTheme.setIsCanTakePhoto(true);
            mTheme.setMaxSelectImageSize(9);
            mTheme.setContentType(2);
        }
        return mTheme;
    }


    /**
     * True only while the loading dialog is showing; the upload callback resubmits only when this
     * is set.
     */
    boolean isNeedToSend = false;

    private void createAQ() {
        String question = mQuestionET.getText().toString();
        if (TextUtils.isEmpty(question)) {
            ToastUtil.toastShort("问题内容不能为空");
            return;
        }

        String answer = mAnswerET.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.toastShort("答案内容不能为空");
            return;
        }

        // Because of &&, the question picker's handlePhotos is not called when the answer picker
        // returns false. Either false result shows the dialog and sends nothing yet.
        if (!(mPickPhotoViewA.handlePhotos() && mPickPhotoViewQ.handlePhotos())) {
            //wait to send;
            showLoading();
        } else {
            // Query arguments shared by the create and edit requests; each path then adds its own
            // identifier.
            Args.V v = new Args.V();
            v.A("token", Dysso.getToken())
                    .A("type", "question")
                    .A("_hc_", "NO");
            if (mCourseQA == null) {
                try {
                    String jsonBody = getCreateJson(question, answer);
                    // getCreateJson returns null if building the JSON throws, so this branch
                    // closes the dialog and reports failure.
                    if (!TextUtils.isEmpty(jsonBody)) {
                        v.A("cid", mCid);
                        L.debug("url : {}", Config.getCourseQACreate());
                        H.doPostData(Config.getCourseQACreate(), v, jsonBody, new GsonCallBack<HResult<Object>>() {
                            @Override
                            public void onNext(HResult<Object> result, boolean isFromCache) throws Exception {
                                L.debug("aq edit result : {}", result);
                                if (result != null && result.isSuccess()){

                                    ToastUtil.toastShort("创建成功");
                                    // The response can arrive after the screen has closed, so the
                                    // activity is checked before setting a result on it.
                                    if (getActivity() != null && !getActivity().isFinishing()){
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                }else{
                                    ToastUtil.toastShort("创建失败");
                                }
                            }

                            @Override
                            public void onComplete() throws Exception {
                                // Runs after both success and error, so the dialog always closes,
                                // and its dismiss listener clears isNeedToSend.
                                hideLoading();
                            }

                            @Override
                            public void onError(HResult<Object> result, Throwable e) throws Exception {
                                ToastUtil.toastShort("请检查网络后重试");
                            }
                        });
                    } else {
                        hideLoading();
                        ToastUtil.toastShort("创建失败");
                    }
                } catch (UnsupportedEncodingException e) {
                    ToastUtil.toastShort("创建失败");
                    e.printStackTrace();
                }

            } else {
                // The edit request sends form pairs whose values are JSON strings, with the item
                // id added to the URL query.
                List<BasicNameValuePair> body = getUpdatePairs(question, answer);
                if (!CommonUtil.isEmpty(body)) {
                    v.A("id", mCourseQA.get_id());
                    L.debug("url : {}", Config.getCourseQAUpdate());
                    H.doPost(CommonUtil.getUrl(Config.getCourseQAUpdate(), v), body, new GsonCallBack<HResult<Object>>() {
                        @Override
                        public void onNext(HResult<Object> result, boolean isFromCache) throws Exception {
                            L.debug("aq edit result : {}", result);
                            if (result != null && result.isSuccess()) {
                                ToastUtil.toastShort("编辑成功");
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                ToastUtil.toastShort("编辑失败");
                            }
                        }

                        @Override
                        public void onComplete() throws Exception {
                            hideLoading();
                        }

                        @Override
                        public void onError(HResult<Object> result, Throwable e) throws Exception {
                            ToastUtil.toastShort("请检查网络后重试");
                        }
                    });
                } else {
                    hideLoading();
                    ToastUtil.toastShort("编辑失败");
                }
            }

        }
    }

    /**
     * Example result: {"content":{"text":"Q","imgs":["u1"]},"answer":{"text":"A"}}. "imgs" is left
     * out when a picker has no photos, and "answer" is left out when it has neither text nor
     * photos. Returns null on any exception.
     */
    public String getCreateJson(String question, String answer) {
        try {
            Map<String, Object> param = new HashMap<>();
            Map<String, Object> q = new HashMap<>();
            Map<String, Object> a = new HashMap<>();

            q.put("text", question);

            List<String> photosQ = mPickPhotoViewQ.getExistPhotoUrl();
            if (photosQ != null && !photosQ.isEmpty()) {
                q.put("imgs", photosQ);
            }

            param.put("content", q);

            if (!TextUtils.isEmpty(answer)) {
                a.put("text", answer);
            }

            List<String> photoA = mPickPhotoViewA.getExistPhotoUrl();
            if (photoA != null && !photoA.isEmpty()) {
                a.put("imgs", photoA);
            }
            if (!a.isEmpty()) {
                param.put("answer", a);
            }

            L.debug("get qa creat Json : {}", GsonUtil.toJson(param));
            return GsonUtil.toJson(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the create JSON, both parts always carry "imgs", as an empty list when there are no
     * photos. Since "text" is always put, the answer pair is always added. Returns null on any
     * exception.
     */
    public List<BasicNameValuePair> getUpdatePairs(String question, String answer) {
        try {
            List<BasicNameValuePair> body = new ArrayList<>();
            Map<String, Object> q = new HashMap<>();
            q.put("text", question);
            List<String> photosQ = mPickPhotoViewQ.getExistPhotoUrl();
            if (photosQ != null && !photosQ.isEmpty()) {
                q.put("imgs", photosQ);
            } else {
                q.put("imgs", Collections.emptyList());
            }
            body.add(new BasicNameValuePair("content", GsonUtil.toJson(q)));
            Map<String, Object> a = new HashMap<>();
            a.put("text", answer);
            List<String> photoA = mPickPhotoViewA.getExistPhotoUrl();
            if (photoA != null && !photoA.isEmpty()) {
                a.put("imgs", photoA);
            } else {
                a.put("imgs", Collections.emptyList());
            }
            if (!a.isEmpty()) {
                body.add(new BasicNameValuePair("answer", GsonUtil.toJson(a)));
            }
            L.debug("get qa update string : {}", body.toString());
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each finished upload calls handlePhotos on both pickers (no short-circuit here) and
     * resubmits only when both are done and the dialog is waiting. Uploads that finish before Save
     * is pressed therefore send nothing.
     */
    PickPhotoWithUploadView.UploadPhotosCallBack uploadPhotosCallBack = new PickPhotoWithUploadView.UploadPhotosCallBack() {
        @Override
        public void onSuccess(List<String> urls) {
            boolean isHandleA = mPickPhotoViewA.handlePhotos();
            boolean isHandleQ = mPickPhotoViewQ.handlePhotos();

            if (isHandleA && isHandleQ) {
                if (isNeedToSend) {
                    createAQ();
                }
            }
        }

        @Override
        public void onFail() {
            if (getLoading().isShowing()){
                hideLoading();
                ToastUtil.toastShort("上传图片失败, 请重试");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            mPickPhotoViewQ.handleResult(requestCode, resultCode, data);
            mPickPhotoViewA.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * The show listener sets isNeedToSend to true and the dismiss listener sets it to false, so
     * the flag follows the dialog's visibility.
     */
    private Dialog getLoading() {
        if (mLoading == null) {
            mLoading = new LoadingDialog(getContext(), "请求中...");
            mLoading.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    isNeedToSend = true;
                }
            });
            mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isNeedToSend = false;
                }
            });
        }
        return mLoading;
    }

    private void showLoading() {
        getLoading().show();
    }

    private void hideLoading() {
        getLoading().dismiss();
    }

    /**
     * Raw screen Y of the last ACTION_DOWN on either text field, compared against during the moves
     * that follow.
     */
    int mDownY = 0;

    /**
     * Lets a text field scroll inside the ScrollView. Example: down at Y 300 and a move to 340
     * gives +40, so if the field can still scroll up, the parent is told not to intercept. When
     * the field reaches its edge, the ScrollView takes over. A zero difference is treated as
     * moving up. Returning false keeps normal text handling.
     */
    View.OnTouchListener mETOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = MotionEventCompat.getActionMasked(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentY = (int) event.getRawY();
                    if (currentY - mDownY > 0) {
                        if (ViewCompat.canScrollVertically(v, -1)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (ViewCompat.canScrollVertically(v, 1)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
            }
            return false;
        }
    };
}
