/*
 * Binds a phone number to the signed-in account or replaces the bound one. onCreate requires a
 * logged-in user, works out the old phone, and sets up the form and the code sender. onClick
 * validates the input and sends the bind request. On success the phone is stored locally and the
 * screen closes with RESULT_OK; code 4 opens the already-bound screen; any other code shows the
 * server message.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Get_IdentifyCode;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 绑定手机号 / 更换绑定的手机号（Dysso.startUpdateBindActivity打开）。
 * extra "type"：bind 尚未绑定，绑定新手机；modifyBind 更换已绑定的手机，验证码发到新手机。
 */
public class UpdateBindPhoneActivity extends BaseActivity implements Get_IdentifyCode.IGetCode, View.OnClickListener {
    public static final String TYPE_BIND = "bind";
    public static final String TYPE_MODIFY_BIND = "modifyBind";

    private EditText et_phone; //新手机号
    private EditText et_code; //验证码
    private TextView tv_old_phone; //已绑定的手机号
    private Button btn_submit;
    private Get_IdentifyCode getCodeUtil;

    /**
     * 已绑定的手机号，绑定时为空
     */
    private String oldPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before any layout is set, so a lost session finishes the screen with no
        // views created.
        if (Dysso.getUserInfo() == null) {
            CToastUtil.toastShort(getApplicationContext(), "登录失效，请重新登录");
            finish();
            return;
        }
        setContentView(R.layout.rcpui_activity_update_bind_phone);
        // Any other type, including a missing extra, is treated as binding.
        boolean isModify = TYPE_MODIFY_BIND.equals(getIntent().getStringExtra("type"));
        oldPhone = isModify ? Dysso.getUserInfo().getPhone() : null;
        // An empty stored phone is turned into null, so the rest of the code has one test: null
        // means binding. For example, modifyBind for a user with no phone still shows the bind
        // title and hides the old-number line.
        if (TextUtils.isEmpty(oldPhone)) {
            oldPhone = null;
        }

        KxToolbar toolbar = (KxToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(oldPhone == null ? "绑定手机号" : "更换手机号");
        tv_old_phone = (TextView) findViewById(R.id.rcpui_tv_old_phone);
        if (oldPhone == null) {
            tv_old_phone.setVisibility(View.GONE);
        } else {
            tv_old_phone.setText("当前绑定的手机号：" + Tools.getIncomplete_Number(oldPhone, 3, 7, '*'));
        }
        et_phone = (EditText) findViewById(R.id.rcpui_et_phone);
        et_code = (EditText) findViewById(R.id.rcpui_et_code);
        btn_submit = (Button) findViewById(R.id.rcpui_btn_submit);
        btn_submit.setOnClickListener(this);
        // TYPE_BIND is passed in both modes. This activity is also the IGetCode, and its getPhone
        // returns the new number being typed.
        getCodeUtil = new Get_IdentifyCode(this, (TextView) findViewById(R.id.rcpui_tv_get_code), TYPE_BIND, this);
    }

    @Override
    public String getPhone() {
        // Returns the trimmed text of the new-number field. onClick uses it, and it is also
        // offered to Get_IdentifyCode.
        return et_phone.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        final String phone = getPhone();
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            CToastUtil.toastShort(this, "输入信息不能为空");
            return;
        }
        if (!Tools.isRightMobilePhone(phone)) {
            CToastUtil.toastShort(this, "请输入正确的11位手机号码");
            return;
        }
        // oldPhone is null when binding, so this check only refuses re-entering the current number
        // during a change.
        if (phone.equals(oldPhone)) {
            CToastUtil.toastShort(this, "新手机号与当前绑定的手机号相同");
            return;
        }
        // The button stays disabled until a response arrives, and both callbacks re-enable it, so
        // a double tap sends only one request.
        btn_submit.setEnabled(false);
        // 更换时带上原手机号（t=Change）
        H.doGet(Config.bindPhoneAddr(phone, code, Dysso.getToken(), oldPhone), new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase req, String err, Throwable e) throws Exception {
                btn_submit.setEnabled(true);
                CToastUtil.toastShort(UpdateBindPhoneActivity.this, getString(R.string.server_error_hint));
            }

            @Override
            public void onSuccess(CBase base, HResp resp, String data) throws Exception {
                btn_submit.setEnabled(true);
                JSONObject json = new JSONObject(data);
                // A missing or non-numeric code reads as -1 and takes the failure path.
                if (json.optInt("code", -1) == 0) {
                    // 手机号存入数据库和内存中的用户信息
                    DataHelper.getInstance(getApplicationContext()).updateColumn("phone", phone, Dysso.getUid());
                    Dysso.getUserInfo().setPhone(phone);
                    CToastUtil.toastShort(UpdateBindPhoneActivity.this, oldPhone == null ? "绑定成功" : "更换成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (json.optInt("code") == 4) {
                    // 手机号已绑定其他账号：换绑要找客服
                    startActivity(BindingExistPhoneActivity.getStartIntent(UpdateBindPhoneActivity.this, phone));
                } else {
                    // Uses the server's msg, or a generic failure text when msg is empty or
                    // absent.
                    String msg = json.optString("msg");
                    CToastUtil.toastShort(UpdateBindPhoneActivity.this, TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // getCodeUtil is null when onCreate returned early for a lost session.
        if (getCodeUtil != null) {
            getCodeUtil.destroy();
        }
        super.onDestroy();
    }
}
