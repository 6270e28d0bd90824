/*
 * Shows the signed-in user's real-name certification result. onCreate reads the pass status from
 * Dysso's user info, then initView binds the views, sets the toolbar back action and fills in the
 * details. setAuthInfo fills in the name, masked phone and ID-card number, loads the two ID-card
 * images by URL, and picks the background, label, status text and header string for status 1, 2 or
 * 3. Any other status keeps the auth_not header and the layout's defaults. The static context
 * field points at the most recently created instance, and only that instance's onDestroy clears
 * it.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dy.sso.bean.Certification;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 审核中-审核失败
 */
public class AuthResultActivity extends BaseActivity implements View.OnClickListener {
    private Logger mlogger = LoggerFactory.getLogger(getClass());
    private Toolbar mToolbar;
    private SimpleDraweeView iv_result_label;
    private TextView tv_result_text;
    private TextView tv_fail_reason;
    private TextView tv_Name, tv_Phone, tv_IdCardNum;
    private TextView tv_reSubmit;
    private ImageView civ_front, civ_back;
    private int authStatus = 0;//0:无认证信息，1:审核中，2：审核失败，3：审核成功
    private Certification certification;
    /**
     * Assigned in onCreate, so it holds the most recently created instance; cleared when that
     * instance is destroyed.
     */
    public static Context context;
    private View lin_auth_result_background;
    private TextView tv_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_result2);
        AuthResultActivity.context = this;
        // The status is read once here and nowhere else, so coming back from AuthActivityNew to
        // this instance shows the status it was created with.
        authStatus = Dysso.getUserInfo().getPass();
        mlogger.info("AuthResultActivity-认证状态--" + authStatus);
        initView();
    }

    private void initView() {
        initAuthResultUI();
        initListener();
        String head = getString(R.string.auth_not);
        tv_info.setText(head);
        setAuthInfo();
    }

    private void initAuthResultUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lin_auth_result_background = findViewById(R.id.lin_auth_result_background);
        iv_result_label = (SimpleDraweeView) findViewById(R.id.iv_auth_result_label);
        tv_result_text = (TextView) findViewById(R.id.tv_auth_result_text);
        tv_fail_reason = (TextView) findViewById(R.id.tv_auth_result_reason);
        tv_Name = (TextView) findViewById(R.id.tv_auth_result_name);
        tv_Phone = (TextView) findViewById(R.id.tv_auth_result_phone);
        tv_IdCardNum = (TextView) findViewById(R.id.tv_auth_result_identity_card);
        tv_reSubmit = (TextView) findViewById(R.id.tv_auth_result_redo);
        civ_front = (ImageView) findViewById(R.id.civ_auth_result_front);
        civ_back = (ImageView) findViewById(R.id.civ_auth_result_back);
        tv_info = (TextView) findViewById(R.id.tv_info);
        // Both buttons share onClick, which tells them apart by view id.
        tv_reSubmit.setOnClickListener(this);
        findViewById(R.id.tv_auth_result_contact_server).setOnClickListener(this);
    }

    private void initListener() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setAuthInfo() {
        String head = this.getString(R.string.auth_not);
        certification = Dysso.getUserInfo().getCertification();
        // Without certification data the detail fields keep their layout text, but the status
        // branch below still runs, because the status comes from getPass and not from the
        // certification.
        if (certification != null) {
            tv_Name.setText(certification.getRealName());

            String Phone = Dysso.getUserInfo().getPhone();
            if (!TextUtils.isEmpty(Phone)) {
                // Passes the range 3..7 and '*' to Tools.getIncomplete_Number. An empty phone
                // leaves the field unchanged.
                tv_Phone.setText(Tools.getIncomplete_Number(Phone, 3, 7, '*'));
            }
            if (!TextUtils.isEmpty(certification.getIdCardNo())) {
                // Same helper as the phone, with the range 1..17.
                tv_IdCardNum.setText(Tools.getIncomplete_Number(certification.getIdCardNo(), 1, 17, '*'));
            }
            String front_path = "";
            String back_path = "";
            // Null image paths become "", so setUrl is always given a non-null string.
            front_path = certification.getIdCardFront() == null ? "" : certification.getIdCardFront();
            back_path = certification.getIdCardBack() == null ? "" : certification.getIdCardBack();

            civ_front.setUrl(front_path);
            civ_back.setUrl(back_path);
        }
        //审核状态
        switch (authStatus) {
            // Status 1 (under review) uses the blue background and the in-progress label and
            // header.
            case 1:
                lin_auth_result_background.setBackgroundResource(R.drawable.img_bg_gradient_blue);
                iv_result_label.setImageResource(R.drawable.img_auth_label_ing);
                tv_result_text.setText("正在审核中...");
                head = getString(R.string.auth_halfway);
                break;
            // Status 2 (failed) is the only branch that shows the resubmit button. The reason line
            // shows only when certification data exists and its reason is non-empty.
            case 2:
                lin_auth_result_background.setBackgroundResource(R.drawable.img_bg_gradient_red);
                tv_reSubmit.setVisibility(View.VISIBLE);
                iv_result_label.setImageResource(R.drawable.img_auth_label_fail);
                tv_result_text.setText("认证失败");
                if (certification != null && !TextUtils.isEmpty(certification.getReason())) {
                    tv_fail_reason.setVisibility(View.VISIBLE);
                    tv_fail_reason.setText(String.valueOf("理由：" + certification.getReason()));
                }
                head = this.getString(R.string.auth_fail);
                break;
            // Status 3 (passed) uses the green background and the success label and header.
            case 3:
                lin_auth_result_background.setBackgroundResource(R.drawable.img_bg_gradient_green);
                iv_result_label.setImageResource(R.drawable.img_auth_label_success);
                tv_result_text.setText("您已通过实名认证！");
                head = this.getString(R.string.auth_success);
                break;
        }
        // head is auth_not unless one of the three cases replaced it.
        tv_info.setText(head);
    }

    @Override
    protected void onDestroy() {
        // Another instance may have been created since this one, so the field is cleared only if
        // it still refers to this instance, which keeps the newer reference.
        if (AuthResultActivity.context == this) {
            AuthResultActivity.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The redo button opens AuthActivityNew and leaves this screen open underneath it. The
        // contact button hands this activity to Tools.chatServer.
        if (id == R.id.tv_auth_result_redo) {
            startActivity(new Intent(this, AuthActivityNew.class));
        } else if (id == R.id.tv_auth_result_contact_server) {
            Tools.chatServer(this);
        }
    }

}
