/*
 * Screen where the user writes a verification message and sends a friend request to another user.
 * It is started with an intent carrying the target's nickname and user id, and it prefills the
 * message with the current user's name. The title-bar send button issues a GET request built from
 * the token, the target id and the text while a loading dialog is shown. An inner callback hides
 * the dialog and passes the body to dealRequestSuccess, which shows a toast for the returned code
 * and closes the screen on success.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：<br>发送添加好友请求
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The target id is stored under the ReqUserId key, which analyzeIntent reads back.
     */
    public static Intent getAddFriendIntent(Activity activity,
                                            String nickName,
                                            String resUserId) {
        Intent intent = new Intent(activity, AddFriendActivity.class);
        intent.putExtra("NickName", nickName);
        intent.putExtra("ReqUserId", resUserId);
        return intent;
    }
    private static Logger L = LoggerFactory.getLogger(AlertDetailActivity.class);
    private TextView tv_prompt_text;
    private EditText et_add_friend;
    private String reqUserId;
    private String reqNickName;

    /**
     * Either extra is null when the activity is launched without these keys; only the nickname is
     * checked before use.
     */
    private void analyzeIntent() {
        reqNickName = getIntent().getStringExtra("NickName");
        reqUserId = getIntent().getStringExtra("ReqUserId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        analyzeIntent();
        initTitleBarView();

        initViews();
    }

    private void initTitleBarView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title.setText("验证信息");
        tv_right.setText("发送");
        tv_right.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initViews() {
        tv_prompt_text = (TextView) findViewById(R.id.tv_add_friend_prompt);
        et_add_friend = (EditText) findViewById(R.id.et_text_add_friend);
        // When no nickname was passed, the prompt text from the layout is left unchanged.
        if (reqNickName != null && ! "".equals(reqNickName) ) {
            String prompt = "你需要发送验证信息，等待 " + reqNickName + " 的通过";
            tv_prompt_text.setText(prompt);
        }
        et_add_friend.setText(String.valueOf("我是" + Dysso.getUserName()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_right) {
            sendAddFriend();
        }
    }

    protected void sendAddFriend() {
        // Without a connection only a toast is shown; no request is sent and no dialog is opened.
        if ( ! NetworkUtil.isNetworkConnected(this) ) {
            CToastUtil.toastShort(H.CTX, getResString(R.string.no_internet_1));
        } else {
            String text = et_add_friend.getText().toString().trim();
            String token = Dysso.getToken();
            String url = UrlConfig.getAddFriendUrl(token, reqUserId, "", text, "ADD", "");
            // One callback instance is created lazily and reused by every later send from this
            // screen.
            if (callBack == null) {
                callBack = new AddFriendActivity.AddFriendCallBack();
            }
            initLoading(getResString(R.string.loading_msg_text_requesting));
            // show is skipped when the dialog is already visible, so a second tap does not show it
            // twice.
            if (! loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            H.doGet(url, callBack);
        }
    }

    private AddFriendCallBack callBack;
    /**
     * Both outcomes dismiss the loading dialog: onError does it directly and onSuccess does it
     * through dealRequestSuccess.
     */
    class AddFriendCallBack extends HCallback.HCacheCallback {


        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            dismissLoadDialog();
            CToastUtil.toastShort(H.CTX, getResString(R.string.toast_send_add_fri_fail));
            L.error(throwable.toString());
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dealRequestSuccess(s);
        }
    }

    /**
     * Example: the body {"code":0,"data":{"style":2}} shows the already-friend toast and finishes
     * the activity, while {"code":301} asks the user to log in and keeps the screen open.
     */
    protected void dealRequestSuccess(String s) {
        dismissLoadDialog();
        try {
            if (s != null && ! "".equals(s)) {
                JSONObject jsonObject = new JSONObject(s);
                // optInt yields 0 when code is absent, so such a body takes the success branch.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // getJSONObject throws when data is missing; the catch below then shows the
                    // generic failure toast.
                    int style = jsonObject.getJSONObject("data").optInt("style");
                    // Styles 0 and 1 both report the request as sent; any other style shows no
                    // toast but still finishes.
                    switch (style) {
                        case 0:
                            CToastUtil.toastShort(H.CTX, getResString(R.string.toast_send_add_fri_ok));
                            break;
                        case 1:
                            CToastUtil.toastShort(H.CTX, getResString(R.string.toast_send_add_fri_ok));
                            break;
                        case 2:
                            CToastUtil.toastShort(H.CTX, getResString(R.string.toast_user_is_friend));
                            L.info("move group success ?");
                            break;
                    }
                    finish();
                } else if (code == 301) {
                    CToastUtil.toastShort(H.CTX, "请登录后再试");
                } else {
                    String msg = jsonObject.optString("msg");
                    // optString returns an empty string for a missing msg, so the resource failure
                    // text is used instead.
                    if (msg == null || "".equals(msg)) {
                        msg = getResString(R.string.toast_send_add_fri_fail);
                    }
                    CToastUtil.toastShort(H.CTX, msg);
                }
            } else {
                CToastUtil.toastShort(H.CTX, getResString(R.string.toast_send_add_fri_fail));
            }
        } catch (Exception ec) {
            ec.printStackTrace();
            CToastUtil.toastShort(H.CTX, getResString(R.string.toast_send_add_fri_fail));
        }
    }
}
