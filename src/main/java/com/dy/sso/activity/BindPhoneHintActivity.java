/*
 * Shows the user's current phone number with its middle digits masked and offers a button to
 * change the binding. onCreate reads the phone from Dysso's user info and calls finish when it is
 * empty. The button opens the update-bind screen through Dysso with "modifyBind", then closes this
 * one.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.ssosdk.R;

public class BindPhoneHintActivity extends BaseActivity {

    private TextView tvHint;
    private String phone = "";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_hint);
        phone = Dysso.getUserInfo().getPhone();
        if(phone==null||phone.length()<1){
            finish();
        }
         context = this;
        initView();

    }
    private void initView(){
        tvHint = (TextView)findViewById(R.id.tv_hint1);

        /**
         * 显示隐藏中间四位
         */
        if(phone!=null&&phone.length() > 7){
            StringBuilder sb = new StringBuilder(phone);
            // Replaces indices 3..6 with four asterisks, e.g. "13812345678" becomes "138****5678".
            // Phones of 7 characters or fewer are shown unmasked.
            sb.replace(3,7,"****");
            phone = sb.toString();
        }

        tvHint.setText("您当前的手机号为：" + phone);
        Button btn_bind_phone = (Button) findViewById(R.id.btn_bind_phone);
        // When SpUtil.isLoginByTeacher returns true, the button uses the blue selector background
        // instead of its layout default.
        if ( SpUtil.isLoginByTeacher(this)){
            btn_bind_phone.setBackgroundResource(R.drawable.select_button_blue);
        }
        findViewById(R.id.btn_bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dysso.createInstance(context).startUpdateBindActivity(BindPhoneHintActivity.this,"modifyBind");
                finish();
            }
        });
    }
}
