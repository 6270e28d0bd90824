/*
 * Binds a phone number and password to the current tourist account. The user enters phone,
 * six-digit code and password and ticks the agreement. afterTextChanged and onCheckedChanged
 * enable submit only while isDataComplete holds, and doBindAccount repeats the checks with toasts
 * before posting to touristBindAccountAddr with the Dysso token. The code button goes through
 * VerificationModule, whose callbacks call doGetCode; on code 0 the button is disabled and a
 * 60-second CountDownTimer counts down until onFinish restores it. A successful bind updates the
 * user info and DataHelper, sets isBindAccount, and finish hands that flag back to the caller.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.db.DataHelper;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.BindAccountResultBean;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.sso.util.VerificationModule;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindAccountActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Logger logger = LoggerFactory.getLogger(BindAccountActivity.class);
    private Toolbar mToolbar;
    /**
     * 手机号
     */
    private EditText edtPhone;
    /**
     * 验证码
     */
    private EditText edtPin;
    /**
     * 密码
     */
    private EditText edtPwd;
    /**
     * 获取验证码按钮
     */
    private Button btbGetPin;
    /**
     * 注册按钮
     */
    private Button btnSubmit;
    /**
     * 用户协议
     */
    private TextView tvUserArragment;
    private CheckBox cb4UserArragment;
    /*标记密码是否可见*/
    private CheckBox cbPwdVisible;
    private LoadingDialog loadingDialog;
    private LoadingDialog getPhonecodeDialog;
    private DataHelper dataHelper;
    private String phone;
    private String pin;
    private String pwd;
    /**
     * Used by noticeDialog as the owner of the one-button dialog.
     */
    private Activity activity = this;
    private String buttonText;
    public static final int REQUESTCODE = 400;
    /**
     * finish sets this result code on every exit, whether the bind succeeded or not. The caller
     * must read the ISBINDACCOUNT extra to learn the outcome.
     */
    public static final int RESULTCODE = 401;
    /**
     * Key of the boolean extra put on the result Intent by finish.
     */
    public static final String ISBINDACCOUNT = "isBindAccount";
    public static final String ISLOGIN = "isLogin";
    /**
     * Becomes true only in the code-0 branch, and only if the user-info and database updates
     * before it throw nothing.
     */
    private boolean isBindAccount = false;

    private VerificationModule verificationModule;
    /**
     * Puts no buttonText extra, so the submit button keeps its layout text.
     */
    public static Intent getStartIntent(Activity activity) {
        Intent intent = new Intent(activity, BindAccountActivity.class);
        return intent;
    }

    /**
     * buttonText is put in the Intent as an extra. initView applies it to the submit
     * button only when it is non-empty.
     */
    public Intent getStartIntent(Activity activity, String buttonText) {
        // This assignment affects the instance the method is called on, not the activity being
        // started. The started activity reads the value back from the extra in initView.
        this.buttonText = buttonText;
        Intent intent = new Intent(activity, BindAccountActivity.class);
        intent.putExtra("buttonText", buttonText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        edtPhone = (EditText) findViewById(R.id.phone_et);
        edtPin = (EditText) findViewById(R.id.pin_et);
        edtPwd = (EditText) findViewById(R.id.pwd_et);
        // One TextWatcher serves all three fields, and afterTextChanged re-reads every field each
        // time.
        edtPhone.addTextChangedListener(this);
        edtPwd.addTextChangedListener(this);
        edtPin.addTextChangedListener(this);
        btbGetPin = (Button) findViewById(R.id.get_pin_btn);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        // Null when the activity was started through the static getStartIntent.
        buttonText = getIntent().getStringExtra("buttonText");
        if (buttonText != null && !buttonText.equals("")) {
            btnSubmit.setText(buttonText);
        }

        tvUserArragment = (TextView) findViewById(R.id.tv_user_agreement);
        cb4UserArragment = (CheckBox) findViewById(R.id.read_label);
        cbPwdVisible = (CheckBox) findViewById(R.id.pwd_visible_cb);
        cbPwdVisible.setOnCheckedChangeListener(this);
        cb4UserArragment.setOnCheckedChangeListener(this);
        btbGetPin.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvUserArragment.setOnClickListener(this);
        // The request callbacks use it for toasts, and on success it is cast back to
        // BindAccountActivity and finished.
        context = this;
        // Both dialogs are created once and shown and dismissed for each request.
        getPhonecodeDialog = new LoadingDialog(this, "正在发送验证码,请稍等...");
        loadingDialog = new LoadingDialog(this, "正在注册，请稍等...");
        // Both callbacks lead to doGetCode. verifySuccess passes the verification code on, while
        // verifyImage passes null in its place and ignores the url.
        verificationModule = new VerificationModule(this, false, new VerificationModule.DefaultVerifyCallback(){
            @Override
            public void verifySuccess(String mark, String verifyCode) {
                doGetCode(mark, verifyCode);
            }

            @Override
            public void verifyImage(String mark, String url) {
                doGetCode(mark, null);
            }
        });
        // Goes through the overridden finish, so the result Intent is set on back navigation as
        // well.
        mToolbar.setNavigationOnClickListener(new ClickFinish());

    }

    /**
     * Uses the trimmed phone stored by doGetCodeIfCan, with the fixed type "register".
     * getPhoneCodeCallBack dismisses the dialog shown here.
     */
    private void doGetCode(String mark, String verifyCode) {
        getPhonecodeDialog.show();
        H.doPost(Config.getPhoneCode(phone,"register",mark,verifyCode),getPhoneCodeCallBack);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.get_pin_btn) {
            doGetCodeIfCan();
        } else if (id == R.id.submit_btn) {
            doBindAccount();
        } else if (id == R.id.tv_user_agreement) {
            startActivity(new Intent(this, UserAgreementActivity.class));
        }
    }

    /**
     * Unlike doGetCodeIfCan, the phone is not trimmed here. Checks run in order and only the first
     * failure is toasted. For example, pin "12345" stops at the code message, while a 7-digit pin
     * passes this check even though isDataComplete would not.
     */
    private void doBindAccount() {
        phone = edtPhone.getText().toString();
        pin = edtPin.getText().toString();
        pwd = edtPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            CToastUtil.toastShort(context, "请输入手机号");
        } else if (!Tools.isRightMobilePhone(phone)) {
            CToastUtil.toastShort(context, "请输入正确的11位手机号");
        } else if (TextUtils.isEmpty(pin) || pin.length() < 6) {
            CToastUtil.toastShort(context, "请输入6位数字验证码");
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            CToastUtil.toastShort(context, "密码长度至少为6位");
        } else if (!cb4UserArragment.isChecked()) {
            CToastUtil.toastShort(context, "请先阅读并同意用户协议");
        } else {
            try {
                loadingDialog.show();
                Config.touristBindAccountAddr(Dysso.getToken());
                // Sends the form fields phone, pcode and pwd. hCacheCallback dismisses
                // loadingDialog and handles the reply.
                H.doPost(Config.touristBindAccountAddr(Dysso.getToken()), Args.A("phone", phone).A("pcode", pin).A("pwd", pwd), hCacheCallback);

            } catch (Exception e) {
                e.printStackTrace();
                logger.error("exception" + e.getMessage());
            }

        }
    }

    @Override
    public void finish() {
        // finish is reached from the toolbar, from ClickFinish and from the success branch. Each
        // path clears the Dysso SSO listener and sets the result.
        Dysso.setSsoListenerNull();
        Intent intent = new Intent();
        intent.putExtra(ISBINDACCOUNT, isBindAccount);

        setResult(RESULTCODE, intent);
        super.finish();
    }

    class ClickFinish implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Only a non-empty phone that passes Tools.isRightMobilePhone reaches the verification step,
     * and the code request itself is sent later from the module's callback.
     */
    private void doGetCodeIfCan() {
        phone = edtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!Tools.isRightMobilePhone(phone)) {
            Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
        } else {
            verificationModule.requestVerification();
        }
    }

    /**
     * Assigned in initView. Every toast in the request callbacks uses it.
     */
    private Context context;

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep setting
        // text on this activity's button after it is destroyed.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * The loading dialog is dismissed before parsing, so it also closes on replies that fail to
     * parse. Any exception inside falls to the outer catch and shows server_error_hint.
     */
    HCallback.HCacheCallback hCacheCallback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase hCancelable, HResp hResp, String s) throws Exception {
            logger.info("register onSuccess--" + s);
            loadingDialog.dismiss();
            try {
                Gson gson = new Gson();
                BindAccountResultBean resultBean = gson.fromJson(s, BindAccountResultBean.class);
                logger.info(s);
                int code = resultBean.getCode();
                switch (code) {
                    case 0://成功
                        try {
                            // Created on first success only, from the activity context.
                            if (dataHelper == null) {
                                dataHelper = DataHelper.getInstance(context);
                            }
                            String uId = Dysso.getUid();
                            // The in-memory user info and the stored row are updated only when a
                            // uid exists. isBindAccount is still set when it does not.
                            if (uId != null && !uId.equals("")) {
                                if (Dysso.getUserInfo() != null) {
                                    Dysso.getUserInfo().setOrigin(0);
                                }
                                if (Dysso.getUserInfo() != null) {
                                    Dysso.getUserInfo().setPhone(phone);
                                }
                                // Writes origin 0 and the new phone to the row keyed by uId,
                                // matching the two in-memory updates above.
                                dataHelper.updateIntColumn("origin",0, uId);
                                dataHelper.updateColumn("phone",phone,uId);
                            }
                            isBindAccount = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("code 0 exception--" + e.getMessage());
                        }
                        // First finishes the instance held in context, which is this one, then
                        // this one again.
                        if (context != null) {
                            ((BindAccountActivity) context).finish();
                        }
                        finish();
                        CToastUtil.toastLong(context, "绑定成功");
                        break;
                    case 3://你已经绑定过手机
                        CToastUtil.toastLong(context, "你已经已绑定过手机");
                        break;
                    case 4://提示手机号已被绑定,是否修改绑定手机号
                        noticeDialog();
                        break;
                    case 5://验证码错误
                    // Codes 5 and 9 show the same message.
                    case 9://验证码错误
                        CToastUtil.toastLong(context, "验证码错误");
                        break;
                    case 10:
                        CToastUtil.toastLong(context, "该用户已完善过资料");
                        break;
                    default://其他错误
                        // Parses the reply again to show its msg field. If msg is missing,
                        // getString throws and the outer catch shows server_error_hint instead.
                        JSONObject jsonObject = new JSONObject(s);
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastShort(context, getString(R.string.server_error_hint));

            }
        }

        @Override
        public void onError(CBase hCancelable, String s, Throwable throwable) throws Exception {
            throwable.printStackTrace();
            loadingDialog.dismiss();
            CToastUtil.toastShort(context, getString(R.string.net_error_hint));
        }
    };

    /**
     * Shared by bind code 4 and phone-code reply code 3.
     */
    private void noticeDialog() {
        CommonDialog.OneButtonBuilder twoBtnBuilder = new CommonDialog.OneButtonBuilder(activity);
        twoBtnBuilder.setContentText(getResources().getString(R.string.notice_phone_binded_content))
                .setCenterButtonText("我知道了")
                .setTitle(getResources().getString(R.string.notice_phone_binded_title))
                .build().show();
    }

    protected HCallback.HCacheCallback getPhoneCodeCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase hCancelable, HResp hResp, String s) throws Exception {
            logger.info("phoneCode : " + s);
            getPhonecodeDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    btbGetPin.setEnabled(false);
                    timer.start();
                    CToastUtil.toastLong(context, getString(R.string.get_code_success_hint));
                } else if (3 == code) {
                    noticeDialog();
                } else if (10 == code) {
                    CToastUtil.toastLong(context, "图片验证码错误");
                } else {
                    CToastUtil.toastShort(context, getString(R.string.server_error_hint));
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                CToastUtil.toastShort(context, getString(R.string.server_error_hint));
            }
        }

        @Override
        public void onError(CBase hCancelable, String s, Throwable throwable) throws Exception {
            getPhonecodeDialog.dismiss();
            CToastUtil.toastShort(context, getString(R.string.server_error_hint));
        }
    };

    /**
     * Runs for 60000 ms in 1000 ms ticks.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // The seconds come from integer division, e.g. l = 59000 gives "59s后可重发", seven
            // characters.
            SpannableStringBuilder s = new SpannableStringBuilder(l / 1000 + "s后可重发");
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With the seven-character example, the whole text takes the theme color at 0..7 and
            // the last four characters (3..7, the text after "59s") take the hint color.
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.edittext_hint_color)), s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btbGetPin.setText(s);
        }

        @Override
        public void onFinish() {
            // Re-enables the button that the code-0 reply disabled and restores its original
            // label.
            btbGetPin.setEnabled(true);
            btbGetPin.setText(R.string.regUsrtips_get_phone_code);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        if (id == R.id.pwd_visible_cb) {
            if (b) {//选中状态 显示密码
                edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {// 隐藏密码
                edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (pwd != null) {
                edtPwd.setSelection(pwd.length());
            }
        } else if (id == R.id.read_label) {
            // Ticking the agreement enables submit only if the other fields are also complete, and
            // unticking always disables it.
            if (b && isDataComplete())
                btnSubmit.setEnabled(true);
            else btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        phone = edtPhone.getText().toString();
        pin = edtPin.getText().toString();
        pwd = edtPwd.getText().toString();
        if (isDataComplete()) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * 检查输入是否完整
     *
     * @return true 输入项完成
     */
    private boolean isDataComplete() {
        // Every check must pass. For example, a valid phone with pin "12345" returns false at the
        // pin check.
        if (TextUtils.isEmpty(phone) || !Tools.isRightMobilePhone(phone)) {
            return false;
        }
        // Requires exactly 6 characters, which is stricter than the at-least-6 check in
        // doBindAccount.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            return false;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            return false;
        }
        if (!cb4UserArragment.isChecked()) {
            return false;
        }
        return true;
    }
}
