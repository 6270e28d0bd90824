package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.PwdVisibilityUtil;
import com.dy.sso.util.ThirdPartyConstants;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录: account and password, or phone and SMS code (PhoneLoginActivity), or WeChat, or as a
 * tourist; also opens registration and the password reset. A log-in that succeeds is stored as
 * the session by Dysso.saveSession, which tells the listener of Dysso.login; leaving without a
 * session tells it onCancel.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The application context, set when Dysso is bound (screens outside this one use it for file
     * sharing).
     */
    public static Context context;
    /**
     * Raised when this screen asked WeChat for an authorisation, so the answer (which arrives for
     * any WeChat authorisation) is taken as a log-in here; the wallet binding clears it.
     */
    public static boolean IS_LOGIN_CLICK_WEI_XIN = false;

    public static final int REQUEST_PHONE_LOGIN = 1;
    public static final int REQUEST_REGISTER = 2;

    private KxToolbar mToolbar;
    private EditText edUsr;
    private EditText edPwd;
    private CheckBox cbPwdVisible;
    private Button btLogin;
    /**
     * Set once a session was stored, so leaving the screen is not reported as a cancel.
     */
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_login);
        context = getApplicationContext();
        initView();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        edUsr = (EditText) findViewById(R.id.sso_login_usr);
        edPwd = (EditText) findViewById(R.id.sso_login_pwd);
        cbPwdVisible = (CheckBox) findViewById(R.id.sso_login_pwd_visible);
        btLogin = (Button) findViewById(R.id.sso_login_submit);
        new PwdVisibilityUtil(cbPwdVisible, edPwd);
        btLogin.setOnClickListener(this);
        findViewById(R.id.sso_login_by_phone).setOnClickListener(this);
        findViewById(R.id.sso_login_register).setOnClickListener(this);
        findViewById(R.id.sso_login_forget_pwd).setOnClickListener(this);
        findViewById(R.id.sso_login_tourist).setOnClickListener(this);
        findViewById(R.id.sso_login_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sso_login_submit) {
            loginByPwd();
        } else if (id == R.id.sso_login_by_phone) {
            startActivityForResult(new Intent(this, PhoneLoginActivity.class), REQUEST_PHONE_LOGIN);
        } else if (id == R.id.sso_login_register) {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
        } else if (id == R.id.sso_login_forget_pwd) {
            startActivity(ResetPasswordActivity.getStartIntent(this));
        } else if (id == R.id.sso_login_tourist) {
            loginAsTourist();
        } else if (id == R.id.sso_login_wechat) {
            loginByWechat();
        }
    }

    /**
     * The account must not be empty and the password must have at least 6 characters. Returns
     * the message to show for the first input that fails, or null when both may be sent.
     */
    public static String checkLoginInput(String usr, String pwd) {
        if (TextUtils.isEmpty(usr)) {
            return "请输入账号或手机号";
        } else if (TextUtils.isEmpty(pwd)) {
            return "请输入密码";
        } else if (pwd.length() < 6) {
            return "密码长度至少为6位";
        }
        return null;
    }

    private void loginByPwd() {
        String usr = edUsr.getText().toString().trim();
        String pwd = edPwd.getText().toString();
        String error = checkLoginInput(usr, pwd);
        if (error != null) {
            CToastUtil.toastShort(this, error);
            return;
        }
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("usr", usr));
        args.add(new BasicNameValuePair("pwd", pwd));
        args.add(new BasicNameValuePair("select", Config.USER_SELECT));
        args.add(new BasicNameValuePair("source", "ANDROID"));
        initLoading("登录中...");
        H.doPost(Config.getLoginUrl(), args, new LoginCallback("账号或密码错误"));
    }

    private void loginAsTourist() {
        initLoading("登录中...");
        H.doGet(Config.getTouristLoginUrl(), new LoginCallback("游客登录失败"));
    }

    private void loginByWechat() {
        if (!Tools.existPackage("com.tencent.mm", getApplicationContext())) {
            CToastUtil.toastShort(this, "请先安装微信客户端");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), false);
        api.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_kuxiao";
        // A reply left from an earlier authorisation must not be taken for this one.
        ThirdPartyConstants.setTpld(null);
        ThirdPartyConstants.setIsWechatLoginRequest(false);
        IS_LOGIN_CLICK_WEI_XIN = api.sendReq(req);
        if (!IS_LOGIN_CLICK_WEI_XIN) {
            CToastUtil.toastShort(this, "拉起微信失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WeChat's answer comes back through WXEntryActivity and ThirdPartyConstants.
        if (IS_LOGIN_CLICK_WEI_XIN && ThirdPartyConstants.isWechatLoginRequest()) {
            IS_LOGIN_CLICK_WEI_XIN = false;
            ThirdPartyConstants.setIsWechatLoginRequest(false);
            ThirdPartyConstants.ThirdPartyLoginData tpld = ThirdPartyConstants.getTpld();
            if (tpld != null && !TextUtils.isEmpty(tpld.getOpenid())) {
                initLoading("登录中...");
                H.doGet(Config.LoginByThirdPartyAddr() + "&openid=" + tpld.getOpenid() + "&access_token="
                        + tpld.getAccess_token() + "&R_ID_THIRD_TYPE=" + ThirdPartyConstants.TYPE_WECHAT,
                        new LoginCallback("微信登录失败"));
            } else {
                CToastUtil.toastShort(this, "获取微信授权失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHONE_LOGIN && data != null) {
            // PhoneLoginActivity hands back the log-in answer as JSON.
            String json = data.getStringExtra("loginInfo");
            if (json != null && Dysso.saveSession(this, json) != null) {
                loginSuccess();
            } else {
                CToastUtil.toastShort(this, "登录失败");
            }
        } else if (requestCode == REQUEST_REGISTER && Dysso.isSessionValid()) {
            // RegisterActivity stored the session of the new account.
            isLogin = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loginSuccess() {
        isLogin = true;
        CToastUtil.toastShort(this, "登录成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isLogin && isFinishing()) {
            Dysso.handleCancel();
        }
    }

    /**
     * A log-in answer: once its session is stored the screen closes as signed in.
     */
    private class LoginCallback extends SessionCallback {

        LoginCallback(String failText) {
            super(LoginActivity.this, failText);
        }

        @Override
        void onSessionSaved() {
            loginSuccess();
        }
    }
}
