/*
 * Builds a text composer in code and posts its content as JSON to the discussion service's
 * createDiscuss endpoint. Configuration comes first: init stores course id, type, token and
 * service address, and setIsSendDisscuss picks between a reply to the post id in mCourseId and a
 * note scoped to the course. send checks the text, the in-flight flag and the token, builds the
 * body, then disables the button until finishSend runs from either callback. On code 0 the text is
 * cleared, the keyboard hidden and listeners told, SendDiscussOk first for replies, then
 * SendCircleListener.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;

import com.dy.sdk.bean.CardBean;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写帖子/回复的输入栏：输入文字后"发送"到讨论服务（dms 的 usr/api/createDiscuss）。
 * setIsSendDisscuss(true) 时是回复 setCourseId 给出的帖子，成功后回调 SendDiscussOk；
 * 否则在课程（init 的 courseId/courseType）下发一条笔记，"仅自己可见"勾上时只有自己能看到。
 * "关闭" calls SendCircleListener.closeCircle; a successful post calls sendCircle with the post type.
 */
public class CreateCircleView extends LinearLayout implements View.OnClickListener {

    /** 帖子类型：课程笔记 */
    public static final int TYPE_NOTE = 10;
    /** 帖子类型：回复 */
    public static final int TYPE_REPLY = 20;

    private final EditText mEtContent;
    private final CheckBox mCbPrivate;
    private final Button mBtSend;
    private final TextView mTvClose;

    private String mCourseId;
    private String mCourseType;
    private String mToken;
    private String mDmsAddr;
    private boolean mIsSendDisscuss;
    /**
     * Blocks a second post while one is in flight; set just before the request and cleared only by
     * finishSend.
     */
    private boolean mIsSending;
    private SendCircleListener mSendCircleListener;
    private SendDiscussOk mSendDiscussOk;

    public CreateCircleView(Context context) {
        this(context, null);
    }

    public CreateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 10 dp in pixels, used for the outer padding and the close label's padding.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        mEtContent = new EditText(context);
        mEtContent.setMinLines(3);
        mEtContent.setGravity(Gravity.TOP | Gravity.START);
        mEtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mEtContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mTvClose = new TextView(context);
        mTvClose.setText("关闭");
        mTvClose.setPadding(pad, pad, pad, pad);
        mTvClose.setOnClickListener(this);
        bar.addView(mTvClose);
        mCbPrivate = new CheckBox(context);
        mCbPrivate.setText("仅自己可见");
        // Zero width with weight 1 lets the check box take the space between the close label and
        // the button.
        bar.addView(mCbPrivate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBtSend = new Button(context);
        mBtSend.setText("发送");
        mBtSend.setOnClickListener(this);
        bar.addView(mBtSend);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param dmsAddr 讨论服务地址
     * @param fsAddr  文件服务地址（只发文字，不上传附件，所以不用）
     */
    public void init(String courseId, String courseType, String token, String dmsAddr, String fsAddr) {
        // fsAddr is not stored; an empty dmsAddr falls back to the configured address at send
        // time.
        mCourseId = courseId;
        mCourseType = courseType;
        mToken = token;
        mDmsAddr = dmsAddr;
    }

    public void setSendCircleListener(SendCircleListener listener) {
        mSendCircleListener = listener;
    }

    public void setSendDiscussOk(SendDiscussOk sendDiscussOk) {
        mSendDiscussOk = sendDiscussOk;
    }

    public void setContentHint(String hint) {
        mEtContent.setHint(hint);
    }

    /**
     * 回复时是被回复帖子的 id
     */
    public void setCourseId(String courseId) {
        // Writes the same field init fills, so in reply mode call it after init, or init's course
        // id becomes the reply's pid.
        mCourseId = courseId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setPriveteButtonShow(boolean show) {
        mCbPrivate.setVisibility(show ? VISIBLE : GONE);
        // Unchecking a hidden box keeps it from silently making a post private.
        if (!show) {
            mCbPrivate.setChecked(false);
        }
    }

    public void setIsSendDisscuss(boolean isSendDisscuss) {
        mIsSendDisscuss = isSendDisscuss;
    }

    public void showKey() {
        mEtContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKey() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
        }
    }

    /**
     * Back from another screen (e.g. the log-in) with the composer open: the keyboard comes back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data are ignored; only the composer's visibility decides.
        if (getVisibility() == VISIBLE) {
            showKey();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvClose) {
            hideKey();
            if (mSendCircleListener != null) {
                mSendCircleListener.closeCircle();
            }
        } else if (v == mBtSend) {
            send();
        }
    }

    private void send() {
        final String content = mEtContent.getText().toString();
        // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            CToastUtil.toastShort(getContext(), "内容不能为空");
            return;
        }
        // Checked after the empty-text test, so a tap during a send with text in the box does
        // nothing.
        if (mIsSending) {
            return;
        }
        if (TextUtils.isEmpty(mToken)) {
            CToastUtil.toastShort(getContext(), "请先登录");
            return;
        }
        final int type = mIsSendDisscuss ? TYPE_REPLY : TYPE_NOTE;
        String body;
        try {
            // A JSON error returns before mIsSending is set, so the button stays enabled.
            body = buildBody(content, type);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The path below is appended directly, so the address needs its trailing slash.
        String addr = TextUtils.isEmpty(mDmsAddr) ? CConfigUtil.getAddress("dms") : mDmsAddr;
        String url = addr + "usr/api/createDiscuss?token=" + mToken + "&host=" + CConfigUtil.getRcpHost();
        // Set only after every check passes, so each early return above leaves the composer ready
        // for another try.
        mIsSending = true;
        mBtSend.setEnabled(false);
        try {
            H.doPostData(url, body, new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    // Reset first so the button is usable again whatever the response holds.
                    finishSend();
                    CardBean cardBean = null;
                    try {
                        cardBean = new Gson().fromJson(data, CardBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unparseable data and a non-zero code both count as failure, and the typed
                    // text is kept for a retry.
                    if (cardBean == null || cardBean.getCode() != 0) {
                        CToastUtil.toastShort(getContext(), "发送失败");
                        return;
                    }
                    mEtContent.setText("");
                    hideKey();
                    CToastUtil.toastShort(getContext(), "发送成功");
                    // Only reply mode passes the parsed CardBean on; notes are reported just by
                    // type below.
                    if (mIsSendDisscuss && mSendDiscussOk != null) {
                        mSendDiscussOk.sendDisssCussOk(cardBean);
                    }
                    // Called in both modes with TYPE_REPLY or TYPE_NOTE, after SendDiscussOk.
                    if (mSendCircleListener != null) {
                        mSendCircleListener.sendCircle(type);
                    }
                }

                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    // A network failure also keeps the typed text.
                    finishSend();
                    CToastUtil.toastShort(getContext(), "发送失败，请检查网络");
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void finishSend() {
        mIsSending = false;
        mBtSend.setEnabled(true);
    }

    private String buildBody(String content, int type) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("content", content);
        // The type travels as a string, e.g. TYPE_NOTE becomes "10".
        body.put("type", String.valueOf(type));
        body.put("needData", true);
        JSONObject acl = new JSONObject();
        // acl carries exactly one key: SELF when the box is checked, ALL otherwise.
        if (mCbPrivate.isChecked()) {
            acl.put("SELF", 1);
        } else {
            acl.put("ALL", 1);
        }
        body.put("acl", acl);
        // A reply names its target post as pid with the fixed ownerType "10" and has no scopes; a
        // note is scoped to the course instead.
        if (mIsSendDisscuss) {
            body.put("ownerType", "10");
            body.put("pid", mCourseId);
        } else {
            // The note's single scope names the course from init, with its type, as owner.
            JSONObject scope = new JSONObject();
            scope.put("ownerId", mCourseId);
            scope.put("ownerType", mCourseType);
            body.put("scopes", new JSONArray().put(scope));
            // a post carries its pictures, none from here (the circle's list reads files.IMG)
            body.put("files", new JSONObject().put("IMG", new JSONArray()));
        }
        return body.toString();
    }

    public interface SendCircleListener {
        /**
         * 发送成功
         *
         * @param type TYPE_NOTE 或 TYPE_REPLY
         */
        void sendCircle(int type);

        /** 点了"关闭" */
        void closeCircle();
    }

    public interface SendDiscussOk {
        void sendDisssCussOk(CardBean cardBean);
    }
}
