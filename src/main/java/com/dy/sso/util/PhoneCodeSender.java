package com.dy.sso.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * The SMS code of a signed-out form (register, reset password): send asks the sign-on server for
 * a code of the given type after the picture check, with the form's button disabled; once the code
 * is sent the button counts 60 s down before it can ask again. cancel when the screen goes.
 */
public class PhoneCodeSender {

    private final Context context;
    private final TextView button;
    private final String type;
    private final VerificationModule verificationModule;
    private String phone;

    private final CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            button.setText(l / 1000 + "s后可重发");
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(R.string.regUsrtips_get_phone_code);
        }
    };

    public PhoneCodeSender(Context context, TextView button, String type) {
        this.context = context;
        this.button = button;
        this.type = type;
        verificationModule = new VerificationModule(context, false, new VerificationModule.DefaultVerifyCallback() {
            @Override
            public void verifySuccess(String mark, String verifyCode) {
                request(mark, verifyCode);
            }

            @Override
            public void verifyImage(String mark, String imageUrl) {
                request(mark, null);
            }
        });
    }

    /**
     * Asks for a code for this phone.
     */
    public void send(String phone) {
        this.phone = phone;
        verificationModule.requestVerification();
    }

    private void request(String mark, String verifyCode) {
        button.setEnabled(false);
        H.doPost(Config.getPhoneCode(phone, type, mark, verifyCode), new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                button.setEnabled(true);
                CToastUtil.toastShort(context, context.getString(R.string.net_error_hint));
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                int code = -1;
                String msg = null;
                try {
                    JSONObject json = new JSONObject(s);
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    timer.start();
                    CToastUtil.toastLong(context, context.getString(R.string.get_code_success_hint));
                } else {
                    button.setEnabled(true);
                    CToastUtil.toastShort(context, refusal(code, msg));
                }
            }
        });
    }

    /**
     * The message when the server sends no code: its own, or a general one.
     */
    protected String refusal(int code, String msg) {
        return TextUtils.isEmpty(msg) ? context.getString(R.string.server_error_hint) : msg;
    }

    public void cancel() {
        timer.cancel();
        verificationModule.cancelVerify();
    }
}
