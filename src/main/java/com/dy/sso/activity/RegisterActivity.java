/*
 * Registers an account from a phone number, an SMS code and a password, then signs the user in
 * through SessionCallback. PhoneCodeSender is tied to the get-code button and sends the code.
 * afterTextChanged enables submit while the fields look complete. register runs
 * checkRegisterInput, shows a loading dialog and posts to the register URL. When a session is
 * stored, the screen shows a toast, returns RESULT_OK and closes; otherwise SessionCallback
 * dismisses the loading and shows a message.
 */
package com.dy.sso.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.sso.util.PhoneCodeSender;
import com.dy.sso.util.PwdVisibilityUtil;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册: phone, SMS code and password, with the user agreement accepted. The new account is
 * signed in at once (its session is stored by Dysso.saveSession) and RESULT_OK is returned.
 * Uses the form of the tourist binding screen (activity_bind_account).
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private Toolbar mToolbar;
    private EditText edtPhone;
    private EditText edtPin;
    private EditText edtPwd;
    private Button btnGetPin;
    private Button btnSubmit;
    private CheckBox cbAgreement;
    private PhoneCodeSender codeSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("注册");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtPhone = (EditText) findViewById(R.id.phone_et);
        edtPin = (EditText) findViewById(R.id.pin_et);
        edtPwd = (EditText) findViewById(R.id.pwd_et);
        btnGetPin = (Button) findViewById(R.id.get_pin_btn);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        cbAgreement = (CheckBox) findViewById(R.id.read_label);
        btnSubmit.setText("注册");
        new PwdVisibilityUtil((CheckBox) findViewById(R.id.pwd_visible_cb), edtPwd);
        edtPhone.addTextChangedListener(this);
        edtPin.addTextChangedListener(this);
        edtPwd.addTextChangedListener(this);
        btnGetPin.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        // Only refusal code 3 gets its own text, the already-registered message; every other code
        // keeps the default from PhoneCodeSender.
        codeSender = new PhoneCodeSender(this, btnGetPin, "register") {
            @Override
            protected String refusal(int code, String msg) {
                return code == 3 ? "该手机号已注册，请直接登录" : super.refusal(code, msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_pin_btn) {
            // The get-code button checks the phone itself, empty first and then format, so a blank
            // field gets 请输入手机号 rather than the format message; only a number that passes both
            // reaches codeSender.
            String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                CToastUtil.toastShort(this, "请输入手机号");
            } else if (!Tools.isRightMobilePhone(phone)) {
                CToastUtil.toastShort(this, "请输入正确的11位手机号");
            } else {
                codeSender.send(phone);
            }
        } else if (id == R.id.submit_btn) {
            register();
        } else if (id == R.id.tv_user_agreement) {
            startActivity(UserAgreementActivity.getStartIntent(this, UserAgreementActivity.TYPE_USER));
        }
    }

    /**
     * The checks of the form in order; returns the message of the first that fails, or null.
     */
    public static String checkRegisterInput(String phone, String pin, String pwd, boolean agreed) {
        // The first failing check wins. With an empty phone and the 5-character pin "12345", the
        // phone message is returned and the pin is never looked at. The pin must be exactly 6
        // characters and the password at least 6. Being static, this runs without the activity.
        if (TextUtils.isEmpty(phone)) {
            return "请输入手机号";
        } else if (!Tools.isRightMobilePhone(phone)) {
            return "请输入正确的11位手机号";
        } else if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            return "请输入6位数字验证码";
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            return "密码长度至少为6位";
        } else if (!agreed) {
            return "请先阅读并同意用户协议";
        }
        return null;
    }

    private void register() {
        String phone = edtPhone.getText().toString().trim();
        String pin = edtPin.getText().toString().trim();
        // The password is taken untrimmed, unlike phone and pin, so leading or trailing spaces
        // count toward its length and are sent.
        String pwd = edtPwd.getText().toString();
        String error = checkRegisterInput(phone, pin, pwd, cbAgreement.isChecked());
        if (error != null) {
            CToastUtil.toastShort(this, error);
            return;
        }
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("phone", phone));
        args.add(new BasicNameValuePair("pcode", pin));
        args.add(new BasicNameValuePair("pwd", pwd));
        // select comes from Config.USER_SELECT and source is always "ANDROID"; SessionCallback
        // reads the reply as a session.
        args.add(new BasicNameValuePair("select", Config.USER_SELECT));
        args.add(new BasicNameValuePair("source", "ANDROID"));
        // The loading must be shown before the post, because SessionCallback dismisses it on
        // success, failure and network error.
        initLoading("正在注册，请稍等...");
        H.doPost(Config.getRegisterUrl(), args, new SessionCallback(this, "注册失败") {
            @Override
            void onSessionSaved() {
                CToastUtil.toastShort(RegisterActivity.this, "注册成功");
                // RESULT_OK tells the caller the user is signed in, since the session was stored
                // before onSessionSaved runs.
                setResult(RESULT_OK);
                finish();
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after edits in any of the three fields, so the button always reflects all three. The
     * pin must be exactly 6 characters, as in checkRegisterInput.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Submit is offered once every field looks complete; the agreement is checked on submit.
        btnSubmit.setEnabled(Tools.isRightMobilePhone(edtPhone.getText().toString().trim())
                && edtPin.getText().length() == 6 && edtPwd.getText().length() >= 6);
    }
}
