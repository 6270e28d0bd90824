/*
 * Shows the signed-in user's account-security summary (account number, bound phone, third-party
 * binding, login and pay password status) and sends each row tap to the screen that changes it.
 * initView wires the rows to this activity as click handler once in onCreate, and onResume calls
 * updateUI each time the screen comes back, so edits made on other screens show up here. updateUI
 * reads the current user from Dysso and caches the phone number in the phone field. doBindPhone
 * and doUpdateLoginPwd use that cache to pick a flow, so the click handlers rely on updateUI
 * having run first.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sso.bean.Attrs;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

public class AccountSafeActivity extends BaseActivity  implements View.OnClickListener  {

    private Context context;
    private TextView tvBindStatus, tvBindPhone, tv_number,tv_third_bind_status,tv_pay_pwd_status,tv_login_pwd_status;
    private RelativeLayout rv_update_number, rvBind,rvUpdatePwd,rvBindWithThird;

    private View view_point;
    /**
     * Starts empty and updateUI never leaves it null, so the length checks in the click handlers
     * cannot throw on it.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        this.context = this;
        initView();
    }

    private void initView() {
        tv_number = (TextView) findViewById(R.id.tv_number);
        rvBind = (RelativeLayout) findViewById(R.id.rv_bind);
        rvUpdatePwd = (RelativeLayout) findViewById(R.id.rv_update_pwd);
        rvBindWithThird = (RelativeLayout) findViewById(R.id.rv_bind_third);
        tvBindStatus = (TextView) findViewById(R.id.tv_bind_status);
        tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        rv_update_number = (RelativeLayout) findViewById(R.id.rv_update_number);
        view_point = findViewById(R.id.view_point);
        tv_third_bind_status = (TextView) findViewById(R.id.tv_account_third_bind);
        tv_login_pwd_status = (TextView) findViewById(R.id.tv_login_password_setting_status);
        tv_pay_pwd_status = (TextView) findViewById(R.id.tv_pay_pwd_setting_status);

        rv_update_number.setOnClickListener(this);
        rvBind.setOnClickListener(this);
        rvUpdatePwd.setOnClickListener(this);
        rvBindWithThird.setOnClickListener(this);
        findViewById(R.id.rv_pay_password).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        // With no user, only the phone cache and the number text are cleared; the other labels
        // keep whatever they showed before.
        if (Dysso.getUserInfo() == null) {
            phone = "";
            tv_number.setText("");
        } else {
            Attrs.Private priBean = Dysso.getUserInfo().getPrivated();
            if(priBean != null){
                // The password labels only change to the "set" text when a flag is true; a false
                // flag leaves the layout's own text in place.
                if(priBean.isSetLoginPwd()){
                    tv_login_pwd_status.setText("已设置");
                }
                if(priBean.isSetPayPwd()){
                    tv_pay_pwd_status.setText("已设置");
                }
                // The third-party row counts as bound only when a Weixin record exists and its
                // openId is non-empty.
                if(priBean.getWeixin()!= null&&!TextUtils.isEmpty(priBean.getWeixin().getOpenId())){
                    tv_third_bind_status.setText("已绑定");
                }else{
                    tv_third_bind_status.setText("未绑定");
                }
            }

            // The account number shows only when it is non-null and non-empty; otherwise the
            // number text is hidden and view_point is shown in its place.
            if (priBean != null && priBean.getNo() != null && !priBean.getNo().equals("")) {
                tv_number.setText(Dysso.getUserInfo().getPrivated().getNo());
                tv_number.setVisibility(View.VISIBLE);
                view_point.setVisibility(View.GONE);
            } else {
                tv_number.setVisibility(View.GONE);
                view_point.setVisibility(View.VISIBLE);
            }

            phone = Dysso.getUserInfo().getPhone();

            if (phone == null) {
                phone = "";
            }

            // Phones longer than 7 characters get characters 3 to 6 masked, so 13812345678 shows
            // as 138****5678. Shorter values show the "not bound" text, but phone keeps its value
            // for the click handlers.
            if (phone.length() > 7) {
                tvBindPhone.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder(phone);
                tvBindPhone.setText(sb.replace(3, 7, "****"));
                tvBindStatus.setText("已绑定手机 ");

            } else {
                tvBindPhone.setText("未绑定");
            }

        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id; rv_pay_password has no field and reaches here only because
        // initView registered it by id.
        int id = view.getId();
        if (id == R.id.rv_bind) {
            doBindPhone();
        } else if (id == R.id.rv_update_pwd) {
            doUpdateLoginPwd();
        }else if(id == R.id.rv_bind_third){
            startActivity(new Intent(context, BindingThirdAccountActivity.class));

        } else if (id == R.id.rv_update_number) {
            startActivity(new Intent(context, EditNumberActivity.class));

        } else if (id == R.id.rv_pay_password) {
            doUpdatePayPwd();
        }
    }

    private void doBindPhone() {
        // A non-empty cached phone means one is already bound, so a hint screen opens; otherwise
        // Dysso starts its own bind flow in "bind" mode.
        if (phone.length() > 0){
            startActivity(new Intent(context,BindPhoneHintActivity.class));
        } else {
            Dysso.createInstance(context).startUpdateBindActivity(
                    this, "bind");
        }
    }

    private void doUpdateLoginPwd() {
        if (phone.length() > 0) {
            //有手机号的用户走修改登录密码方法，否则走其他方法
            Intent intent = ModifyLoginPwdActivity.getStartIntent(this);
            startActivity(intent);
        } else {
            // Passes mode 1, where doUpdatePayPwd passes 2 to the same screen.
            Intent intent = ModifyPwdByPhoneActivity.getStartIntent(this,
                    1);
            startActivity(intent);
        }
    }

    //修改支付密码
    private void doUpdatePayPwd() {
        // The pay password always goes through the phone-based screen, whether or not a phone is
        // cached.
        Intent intent = ModifyPwdByPhoneActivity.getStartIntent(this,
                2);
        startActivity(intent);
    }
}
