package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

/**
 * 手机号已被绑定: the phone chosen for binding belongs to another account. Changing that binding
 * goes through customer service (doGetMaster, which the host app's subclass routes to its chat).
 * Uses the form of BindPhoneHintActivity (activity_bind_phone_hint).
 */
public class BindingExistPhoneActivity extends BaseActivity {

    public static final String KEY_PHONE = "phone";

    /**
     * The host app's screen when it named one (Dysso.bindingExistPhoneName), otherwise this one.
     */
    public static Intent getStartIntent(Context context, String phone) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(Dysso.bindingExistPhoneName)) {
            intent.setClassName(context, Dysso.bindingExistPhoneName);
        } else {
            intent.setClass(context, BindingExistPhoneActivity.class);
        }
        intent.putExtra(KEY_PHONE, phone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_hint);
        String phone = getIntent().getStringExtra(KEY_PHONE);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint1);
        tvHint.setText("手机号" + (phone == null ? "" : Tools.getIncomplete_Number(phone, 3, 7, '*'))
                + "已绑定其他账号，如需换绑请联系客服");
        Button btn = (Button) findViewById(R.id.btn_bind_phone);
        btn.setText("联系客服");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetMaster();
            }
        });
    }

    /**
     * 联系客服换绑
     */
    public void doGetMaster() {
        Tools.chatServer(this);
    }
}
