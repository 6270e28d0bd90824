/*
 * Resets a forgotten login password. The user enters the account's phone, gets an SMS code through
 * PhoneCodeSender, sets a new password and posts all three to the forget-password URL.
 * getStartIntent sends callers to the host app's class named in Dysso.resetPwdActPKName when one
 * is set, so that class runs in place of this one. resetPwd checks the form with checkResetInput,
 * shows a loading dialog and handles the reply inline. Code 0 closes the screen with a toast;
 * anything else shows the server's msg or a default. The labels of the reused layout are rewritten
 * for this flow.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.sso.util.BtnCanEnableUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.PhoneCodeSender;
import com.dy.sso.util.PwdVisibilityUtil;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码: a new login password set with an SMS code sent to the account's phone, without being
 * signed in. Uses the form of ModifyPwdByPhoneActivity (activity_modify_pwd_by_phone). The host
 * app may give its own subclass (Dysso.resetPwdActPKName) to route doGetHelp.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private KxToolbar mToolbar;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private TextView tvGetCode;
    private Button btnSubmit;
    private PhoneCodeSender codeSender;

    /**
     * The reset screen of the host app when it named one, otherwise this one.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent();
        // setClassName uses the package of context and the full class name. The named class must
        // be declared in the manifest, or starting the Intent throws ActivityNotFoundException.
        if (!TextUtils.isEmpty(Dysso.resetPwdActPKName)) {
            intent.setClassName(context, Dysso.resetPwdActPKName);
        } else {
            intent.setClass(context, ResetPasswordActivity.class);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_by_phone);
        initView();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("重置登录密码");
        etPhone = (EditText) findViewById(R.id.et_modify_pwd_by_p_phone);
        etCode = (EditText) findViewById(R.id.et_modify_pwd_by_p_code);
        tvGetCode = (TextView) findViewById(R.id.tv_modify_pwd_by_p_getCode);
        etPwd = (EditText) findViewById(R.id.ed_modify_pwd_by_p_newPwd);
        btnSubmit = (Button) findViewById(R.id.btn_modify_pwd_by_p_submit);
        ((TextView) findViewById(R.id.tv_modify_pwd_phone_label)).setText("请输入账号绑定的手机号");
        ((TextView) findViewById(R.id.tv_modify_pwd_by_p_label)).setText("请设置新的登录密码");
        etPwd.setHint(getString(R.string.label_text_hint_login_pwd));
        // Caps the raw text at 16 characters; checkResetInput then needs at least 6 after
        // trimming.
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        new PwdVisibilityUtil((CheckBox) findViewById(R.id.cb_modify_pwd_by_p_visible), etPwd);
        new BtnCanEnableUtil(R.drawable.kx_select_bt_border_radius_5dp, R.drawable.kx_select_bt_border_radius_5dp,
                new TextView[]{etPhone, etPwd, etCode, btnSubmit});
        tvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.tv_modify_pwd_by_p_contact_waiter).setOnClickListener(this);
        // Same sender as in registration, with "resetPwd" in place of "register" and no custom
        // refusal text.
        codeSender = new PhoneCodeSender(this, tvGetCode, "resetPwd");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_modify_pwd_by_p_getCode) {
            String phone = etPhone.getText().toString().trim();
            // Unlike RegisterActivity, there is no separate empty-phone message here.
            if (!Tools.isRightMobilePhone(phone)) {
                CToastUtil.toastShort(this, "请输入正确的11位手机号");
            } else {
                codeSender.send(phone);
            }
        } else if (id == R.id.btn_modify_pwd_by_p_submit) {
            resetPwd();
        } else if (id == R.id.tv_modify_pwd_by_p_contact_waiter) {
            doGetHelp();
        }
    }

    /**
     * 联系客服
     */
    protected void doGetHelp() {
        // Protected so a host subclass named by Dysso.resetPwdActPKName can send help elsewhere;
        // the default opens Tools.chatServer.
        Tools.chatServer(this);
    }

    /**
     * The checks of the form in order; returns the message of the first that fails, or null.
     */
    public static String checkResetInput(String phone, String code, String pwd) {
        // The first failing check wins: a valid phone with the code "12345" returns the code
        // message even when the password is also short. The code needs 6 or more characters and
        // the password at least 6.
        if (!Tools.isRightMobilePhone(phone)) {
            return "请输入正确的11位手机号";
        } else if (TextUtils.isEmpty(code) || code.length() < 6) {
            return "请输入6位数字验证码";
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            return "密码长度至少为6位";
        }
        return null;
    }

    private void resetPwd() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Unlike RegisterActivity, the password is trimmed here, so surrounding spaces are neither
        // counted nor sent.
        String pwd = etPwd.getText().toString().trim();
        String error = checkResetInput(phone, code, pwd);
        if (error != null) {
            CToastUtil.toastShort(this, error);
            return;
        }
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("phone", phone));
        args.add(new BasicNameValuePair("pcode", code));
        args.add(new BasicNameValuePair("pwd", pwd));
        initLoading("设置中，请稍后...");
        // The reply is read here rather than through SessionCallback, because a reset opens no
        // session; both branches dismiss the loading first.
        H.doPost(Config.getForgetPwdUrl(), args, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                dismissLoading();
                CToastUtil.toastShort(ResetPasswordActivity.this, getString(R.string.net_error_hint));
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                dismissLoading();
                JSONObject json = new JSONObject(s);
                // A missing code reads as -1 and counts as failure. A body that is not JSON makes
                // the constructor throw out of onSuccess after dismissLoading has run.
                if (json.optInt("code", -1) == 0) {
                    CToastUtil.toastShort(ResetPasswordActivity.this, "密码已重置，请用新密码登录");
                    // No setResult is made, so the caller gets RESULT_CANCELED; the user then
                    // signs in with the new password.
                    finish();
                } else {
                    String msg = json.optString("msg");
                    CToastUtil.toastShort(ResetPasswordActivity.this, TextUtils.isEmpty(msg) ? "重置失败" : msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // codeSender is created in initView, which onCreate always runs, so it is set by the time
        // the activity is destroyed.
        codeSender.cancel();
        super.onDestroy();
    }
}
