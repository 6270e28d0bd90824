/*
 * Requests an SMS verification code for a phone number and runs the resend countdown on the button
 * that asked for it; it also offers a static call to bind a phone number. A click on the button
 * reads the number through IGetCode, checks it, and then asks VerificationModule for a
 * verification step. Both of that module's callbacks lead to doGetCode, which builds the request
 * URL and posts it. A reply with code 0 starts a 60-second countdown that keeps the button
 * disabled until onFinish restores it; other replies and errors re-enable the button at once.
 */
package com.dy.sso.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.config.Config;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 获取验证码\绑定手机号的工具类
 */
public class Get_IdentifyCode implements View.OnClickListener {

    private Context context;
    private TextView tv_code;
    private IGetCode iGetCode;
    /**
     * Passed into the URL and compared with "changePwd" and "changePayPwd" to decide whether a
     * verify flag is added.
     */
    private String type;
    /**
     * Set from IGetCode on each click and read later by doGetCode, once the verification step
     * completes.
     */
    private String phone;
    private VerificationModule verificationModule;

    /**
     * Runs for 60 s with one tick each second; destroy cancels it.
     */
    private CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(millisUntilFinished / 1000 + "s后可重发");
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.greenBg)),
                    0,
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Recolours the last four characters: at 42000 ms left, "42s" stays green while "后可重发"
            // takes the hint colour.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.edittext_hint_color)),
                    spannable.length() - 4,
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_code.setText(spannable);
        }

        @Override
        public void onFinish() {
            tv_code.setEnabled(true);
            tv_code.setText(R.string.regUsrtips_get_phone_code);
        }
    };

    public Get_IdentifyCode(Context context,TextView tv,String type,IGetCode iGetCode){
        this.context = context;
        this.tv_code = tv;
        this.iGetCode = iGetCode;
        this.type = type;
        this.tv_code.setOnClickListener(this);
        verificationModule = new VerificationModule(context, false, new VerificationModule.DefaultVerifyCallback() {

            @Override
            public void verifySuccess(String mark, String verificationCode) {
                doGetCode(mark, verificationCode);
            }

            @Override
            public void verifyImage(String mark, String imageUrl) {
                // When the module reports an image instead, the code is still requested, with a
                // null verification code.
                doGetCode(mark, null);
            }
        });
    }

    private void doGetCode(String mark, String verificationCode) {
        if(tv_code != null)
            tv_code.setEnabled(false); //触发点击后，变为不可点击

        Attrs.Private beanPrivate = Dysso.getUserInfo() == null ? null : Dysso.getUserInfo().getPrivated();
        boolean isHasSetting = false;
        if(type != null){
            if("changePwd".equals(type)){
                if(beanPrivate != null && !beanPrivate.isSetLoginPwd())
                    isHasSetting = false;
                else
                    isHasSetting = true;
            }else if("changePayPwd".equals(type)){
                if(beanPrivate != null && beanPrivate.isSetPayPwd())
                    isHasSetting = true;
                else
                    isHasSetting = false;
            }
        }
        String url = Config.getPhoneCode(phone,type,mark,verificationCode);
        // This check decides the final flag whenever the user info, its private part and a phone
        // are all present: a matching phone forces true, and otherwise the value from the type
        // check stays. Without them the flag is false whatever the type.
        if(Dysso.getUserInfo() != null
                && Dysso.getUserInfo().getPrivated() != null
                && !TextUtils.isEmpty(Dysso.getUserInfo().getPhone())){
            // 先判断是否绑定过手机号
            if(phone.equals(Dysso.getUserInfo().getPhone()))
                isHasSetting = true;
        }else {
            isHasSetting = false;
        }
        // For example, a user whose stored phone equals the entered one gets no extra parameter,
        // while a request made with no user info gets "&verify=1" appended.
        url += (isHasSetting ? "" : "&verify=1");
        H.doPost(url,getPhoneCodeCallBack);

    }

    @Override
    public void onClick(View v) {
        doGetCodeIfCan();
    }

    private void doGetCodeIfCan() {
        if(iGetCode != null){
            phone = iGetCode.getPhone();
            if(TextUtils.isEmpty(phone)){
                toast("手机号不能为空");
                return;
            }
            if(!Tools.isRightMobilePhone(phone)){
                toast("请输入正确的11位手机号码");
                return;
            }
            //验证码
            verificationModule.requestVerification();
        }
    }

    private HCallback.HCacheCallback getPhoneCodeCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try{
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                if(code == 0){
                    // success
                    tv_code.setEnabled(false);
                    // The button stays disabled while the timer's ticks replace its text, and
                    // onFinish re-enables it.
                    timer.start();
                    CToastUtil.toastLong(context.getApplicationContext(), context.getString(R.string.get_code_success_hint));
                }else {
                    if(tv_code != null)
                        tv_code.setEnabled(true);
                    // Shows the server's msg field when present, and otherwise the generic server
                    // error text.
                    String msg = json.optString("msg");
                    toast(TextUtils.isEmpty(msg) ? context.getString(R.string.server_error_hint) : msg);
                }
            }catch (Exception e){
                // A reply that is not valid JSON, or that lacks an integer code, ends up here and
                // is handled like a network error.
                if(tv_code != null)
                    tv_code.setEnabled(true);
                toast(context.getString(R.string.server_error_hint));
            }
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            if(tv_code != null)
                tv_code.setEnabled(true);
            toast(context.getString(R.string.server_error_hint));
        }
    };


    /**
     * 有网络请求时删除view时，执行
     */
    public void destroy(){
        // Cancelling the timer stops it from writing countdown text into tv_code after the view is
        // gone.
        verificationModule.cancelVerify();
        timer.cancel();
    }

    private void toast(String msg){
        CToastUtil.toastShort(context.getApplicationContext(), msg);
    }


    ///////////////////////////////绑定手机号//////////////////////////////////////////
    /**
     * 绑定手机号
     */
    public static void bindPhone(Context context, String phone, String identifyCode,HCallback.HCacheCallback bindCallBack){
        // Checks the input before any request is made; on failure the reason is shown as a toast
        // and bindCallBack is never called.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(identifyCode)){
            toast(context, "输入信息不能为空");
            return;
        }

        if(!Tools.isRightMobilePhone(phone)){
            toast(context, "请输入正确的11位手机号码");
            return;
        }
        // The current Dysso token goes into the URL along with the number and the code, and the
        // reply goes straight to bindCallBack.
        String url = Config.bindPhoneAddr(phone, identifyCode,Dysso.getToken(),null);
        H.doGet(url,bindCallBack);
    }

    private static void toast(Context context, String text){
        CToastUtil.toastShort(context, text);
    }


    /**
     * 获取手机号的接口
     */
    public interface IGetCode{
        public String getPhone();
    }
}
