/*
 * Lets a logged-in user change their password by typing the old and new one. onCreate checks the
 * session first and closes the screen if it is invalid, so the click handlers only ever run after
 * initView and setEditListener have bound the views. A submit tap goes to resetPwd, which
 * validates locally, shows the lazily built loading dialog and posts the two passwords. HCall
 * turns the JSON reply into a toast, hides the dialog on every path, and finishes the activity on
 * success. The new-password field only accepts the characters listed in mAcceptedPwdChars.
 */
package com.dy.sso.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.Util;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;
import com.dy.sso.util.BtnCanEnableUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.PwdVisibilityUtil;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class OldPwdResetActivity extends BaseActivity implements View.OnClickListener {
    private EditText edPwd, edOldPwd;
    private Button    btSubmit;

    private BtnCanEnableUtil enableUtil;

    private CheckBox cb_old_pwd_vis, cb_pwd_vis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_pwd_reset);

        // The session is checked before any view is bound; on an invalid session the activity
        // finishes with its fields still null and no listeners attached.
        if (!Dysso.isSessionValid()) {
            SToastUtil.toastShort(getString(R.string.pleaseLogin));
            finish();
        } else {
            initView();
            setEditListener();
        }
    }


    private void initView() {
        edOldPwd = (EditText) findViewById(R.id.ed_oldPwd);
        edPwd = (EditText) findViewById(R.id.ed_newPwd);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        cb_old_pwd_vis = (CheckBox) findViewById(R.id.cb_old_login_pwd_visible);
        cb_pwd_vis =  (CheckBox) findViewById(R.id.cb_login_pwd_visible);
        btSubmit.setOnClickListener(this);
        // Only the new-password field is limited to mAcceptedPwdChars; the old-password field
        // keeps whatever input handling the layout gives it.
        edPwd.setKeyListener(keyListener);
    }

    private void setEditListener() {
        // Each helper pairs a visibility checkbox with its field; the instances are not kept in
        // fields.
        new PwdVisibilityUtil(cb_old_pwd_vis, edOldPwd);
        new PwdVisibilityUtil(cb_pwd_vis, edPwd);

        enableUtil = new BtnCanEnableUtil(R.drawable.kx_select_bt_border_radius_5dp, R.drawable.kx_select_bt_border_radius_5dp, edOldPwd, edPwd, btSubmit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            resetPwd();
        }
    }


    /**
     * 修改密码
     */
    private void resetPwd() {
        // Connectivity is checked before any validation, so an offline tap only shows the network
        // hint.
        if (!Util.isNetworkAvailable(this)) {
            SToastUtil.toastShort(getString(R.string.net_error_hint));
            return;
        } else {
            String newPwd = edPwd.getText().toString();
            String oldPwd = edOldPwd.getText().toString();
            // Checks run in order and only the first failure is shown. For example, old "abc123"
            // and new "abc12" fail the length check (5 < 6) before the equality check is reached.
            if (TextUtils.isEmpty(oldPwd)) {
                SToastUtil.toastShort(getString(R.string.oldPwdNotNull));
            } else if (TextUtils.isEmpty(newPwd)) {
                SToastUtil.toastShort(getString(R.string.newPwdNotNull));
            } else if (newPwd.length() < 6) {
                CToastUtil.toastShort(this, "新密码长度不能少于6位");
            } else if (newPwd.equals(oldPwd)) {
                SToastUtil.toastShort(getString(R.string.theNewPasswordCannotVeTheSameAsTheOldOne));
            } else {
                // The token goes into the URL built by Config, and the passwords are sent as the
                // POST arguments "old" and "pwd". The loading dialog is shown first, and each
                // branch of HCall hides it again.
                String url = Config.getResetPwd(Dysso.getToken());
                showLoading();
                H.doPost(url, Args.A("old", oldPwd).A("pwd", newPwd), new HCall());
            }
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * The dialog is created on first use and reused by later submits.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // This guard lets error and success paths call it safely even if the dialog was never
        // created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Whitelist for the new password: letters, digits, a set of punctuation and a space. The
     * DigitsKeyListener drops any other typed character.
     */
    private String mAcceptedPwdChars = ".,1!@#$%^&*:/?'=()abc2ABCdef3DEFghi4GHIjkl5JKLmno6MNOpqrs7PQRStuv8TUVwxyz9WXYZ0+ ";
    DigitsKeyListener keyListener = new DigitsKeyListener() {

        // Overridden so the field keeps a text-password keyboard and masking instead of
        // DigitsKeyListener's numeric input type.
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        protected char[] getAcceptedChars() {
            return mAcceptedPwdChars.toCharArray();
        }
    };
    /**
     * Handles the reset reply; every outcome ends in a toast and hideLoading.
     */
    class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String ex, Throwable throwable) throws Exception {
            SToastUtil.toastShort(getString(R.string.net_error_hint));
            hideLoading();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String body) throws Exception {
            // An empty or null body counts as a failed change.
            if (body == null || body.equals("")) {
                SToastUtil.toastShort(getString(R.string.alterPwdError));
                hideLoading();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                // Code 0 means success and closes the screen, 10 means the old password was wrong,
                // and any other code is a generic failure. A body without "code" throws
                // JSONException and also gives the generic failure; finally hides the dialog in
                // all cases.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    SToastUtil.toastShort(getString(R.string.alterPwdSuccess));
                    finish();
                } else if (code == 10) {
                    SToastUtil.toastShort(getString(R.string.oldPasswordIsNotCorrect));
                } else {
                    SToastUtil.toastShort(getString(R.string.alterPwdError));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SToastUtil.toastShort(getString(R.string.alterPwdError));
            }
            finally {
                hideLoading();
            }
        }
    }
}
