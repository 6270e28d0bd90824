/*
 * Logs in with a phone number and an SMS code. sendCode checks the number and requests a code with
 * an MD5-signed parameter string. On success it saves the send time in the "phoneLogin"
 * preferences and starts the countdown. countdown and CountdownTask work out the seconds left from
 * that saved time, so the 60-second lock on the send button survives the activity being recreated;
 * onCreate calls countdown straight away. login calls loginByCode, and on success returns the
 * serialized NewUserData as the "loginInfo" result and finishes.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.dy.api.SSOAPIService;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.CommonBean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.config.Config;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.sina.weibo.sdk.utils.MD5;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private Button    btConfirm;
    private TextView tvSendCode;
    private EditText edUsr;
    private EditText edCode;

    private LoadingDialog mLoadingDialog;

    /**
     * Only one timer runs at a time: countdown cancels any earlier timer before making a new one,
     * and onDestroy cancels the last one.
     */
    private Timer mCountTimer;
    public static String SIGNATURE_CODE = "YOUR_SIGNATURE_KEY";
    private KxToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
        initListener();
        countdown();

    }

    /**
     * Resets the send button if more than 6000 ms have passed since the saved send time; otherwise
     * it hands over to countdown.
     */
    private void initCountdown() {
        long time = getCountdownTime();
        long now = System.currentTimeMillis();
        if (now - time > 6000) {
            resetCodeStatus();
        } else {
            countdown();
        }
    }

    private void initView() {
        btConfirm = (Button) findViewById(R.id.btConfirm);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        edCode = (EditText) findViewById(R.id.edCode);
        edUsr = (EditText) findViewById(R.id.edUsr);
        toolbar = (KxToolbar) findViewById(R.id.toolbar);
    }

    private void initListener() {
        btConfirm.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        edCode.addTextChangedListener(this);
        edUsr.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btConfirm) {
            login();
        } else if (id == R.id.tvSendCode) {
            sendCode();
        }
    }


    private void login() {
        String usr = edUsr.getText().toString().trim();
        String code = edCode.getText().toString().trim();
        if (judgePhone(usr)) {
            // The trimmed code must be non-empty and at least 6 characters. A longer code passes
            // here, even though afterTextChanged enables the button only at exactly 6.
            if (!TextUtils.isEmpty(code) && code.length() >= 6) {
                String host = Config.getSrvAddr();

                String url = host + "sso/api/loginByCode";
                // The observer is registered before execute so that onBegin's loading dialog and
                // the result callbacks are in place when the request starts.
                HttpDataGet<NewUserData>  obr=  SSOAPIService.getApi().loginByCode(url,"1",code,usr,"basic,role,certification,extra,privated","ANDROID") ;
                obr.register(new ObsLogin()) ;
                obr.execute();
            } else {
                CToastUtil.toastShort(this, "请输入6位数字验证码");
            }
        }
    }


    private void sendCode() {
        String usr = edUsr.getText().toString().trim();
        if (judgePhone(usr)) {
            // The same type string goes into both the request and phoneCodeSign, so the two must
            // match.
            String type = "login";
            String host =  Config.getSrvAddr();

            String url = host + "tlogin/api/sendMessage";
            HttpDataGet<CommonBean> obr = SSOAPIService.getApi().sendMessage(url,SIGNATURE_CODE,usr,type,phoneCodeSign(usr,type)) ;
            obr.register(new ObsCode());
            obr.execute() ;
        }
    }


    /**
     * Shows a toast for an empty number or one rejected by Tools.isRightMobilePhone, and returns
     * true only when the number passes both checks.
     */
    private boolean judgePhone(String code) {
        boolean canClick = false;
        if (TextUtils.isEmpty(code)) {
            CToastUtil.toastShort(this, "请输入手机号");
        } else if (!Tools.isRightMobilePhone(code)) {
            CToastUtil.toastShort(this, "请输入正确的11位手机号");
        } else {
            canClick = true;
        }
        return canClick;
    }
    /**
     * Builds "key=" + SIGNATURE_CODE + "&mobile=" + mobile + "&types=" + types and returns its MD5
     * hex digest. For mobile 13800000000 and type login, the hashed text is
     * key=…&mobile=13800000000&types=login.
     */
    private String phoneCodeSign(String mobile, String types) {
        String sign = "key="+SIGNATURE_CODE+ "&mobile="+mobile+"&types="+types;
        String sing_01 =  MD5.hexdigest(sign);
        return  sing_01;
    }

    /**
     * Inside the 60-second window after the saved send time, this starts a timer that ticks at
     * once and then every 1000 ms. Otherwise the button is reset. With no saved time the default 0
     * makes the difference huge, so the button is reset. If the code was sent 15 s ago, the first
     * tick shows 45 seconds.
     */
    private void countdown() {
        long time = getCountdownTime();
        long now = System.currentTimeMillis();
        if (now - time < 60 * 1000) {
            if (mCountTimer != null) {
                mCountTimer.cancel();
            }
            mCountTimer = new Timer();
            mCountTimer.schedule(new PhoneLoginActivity.CountdownTask(), 0, 1000);
        } else {
            resetCodeStatus();
        }

    }

    private void resetCodeStatus() {
        tvSendCode.setText("发送验证码");
        tvSendCode.setEnabled(true);
    }

    private long getCountdownTime() {
        SharedPreferences share = getSharedPreferences("phoneLogin", MODE_PRIVATE);
        // Returns 0 when no code has been sent yet.
        long time = share.getLong("time", 0);
        return time;
    }

    private void saveCountdownTime() {
        SharedPreferences share = getSharedPreferences("phoneLogin", MODE_PRIVATE);
        // commit writes the value before returning, and ObsCode calls countdown right after and
        // reads it back.
        share.edit().putLong("time", System.currentTimeMillis()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The confirm button is enabled only with exactly 11 phone characters and 6 code
        // characters. These lengths are untrimmed, unlike the trimmed values login uses.
        if (edUsr.getText().toString().length() == 11 && edCode.getText().toString().length() == 6) {
            btConfirm.setEnabled(true);
        } else {
            btConfirm.setEnabled(false);
        }
    }

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, "登录中...");
        }
        // The isShowing check stops a second show when onBegin runs while the dialog is already
        // open.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    /**
     * Runs on the Timer thread, so every view change is posted with runOnUiThread. The elapsed
     * time is turned into whole seconds by integer division: after 59.9 s, second is 59 and
     * costSec is 1. Once 60 s have passed, costSec is 0 or less, so the button is reset and this
     * task cancels itself.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            long time = getCountdownTime();
            long now = System.currentTimeMillis();
            final long second = (now - time) / 1000;
            final long costSec = 60 - second;
            if (costSec <= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetCodeStatus();
                    }
                });
                cancel();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSendCode.setEnabled(false);
                        tvSendCode.setText(costSec + "秒");
                    }
                });
            }
        }
    }

    class ObsLogin extends ObserverAdapter<NewUserData> {
        @Override
        public void onNext(NewUserData newUserData) {
            super.onNext(newUserData);
            // The whole response is serialized with GsonUtil and passed back to the caller under
            // "loginInfo" with RESULT_OK.
            String c= GsonUtil.toJson(newUserData) ;
            Intent intent = new Intent() ;
            intent.putExtra("loginInfo",c) ;
            setResult(RESULT_OK,intent);
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // A null message becomes an empty toast text.
            SToastUtil.toastShort(msg==null?"":msg);
        }

        @Override
        public void onComplete() {
            // onBegin shows the loading dialog and onComplete hides it.
            super.onComplete();
           hideLoading();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }
    }

    class ObsCode extends  ObserverAdapter<CommonBean> {
        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The send time is saved before countdown runs, so countdown sees the new time and
            // starts the 60-second timer.
            saveCountdownTime();
            countdown();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            // The button is disabled while the request is in flight so it cannot be tapped again;
            // onError enables it again through resetCodeStatus.
            tvSendCode.setEnabled(false);
            tvSendCode.setText("发送中");
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            SToastUtil.toastShort(msg==null?"":msg);
            resetCodeStatus();
        }
    }
}
