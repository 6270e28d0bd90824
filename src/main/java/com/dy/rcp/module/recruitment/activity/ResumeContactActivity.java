/*
 * Lets the user edit a resume's phone, email and QQ contact, then saves it to the server. The
 * resume-and-users entity arrives as a serializable intent extra, and getStartIntent puts it
 * there. init fills the three fields from the resume contact, using the signed-in account's email
 * and phone where the resume values are empty. The save menu item calls saveData, which checks the
 * input, posts a JSON body and hands the call to ObsResumeContact. That observer drives the
 * loading dialog and the toasts, and on success it finishes with RESULT_OK.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;

public class ResumeContactActivity extends KxBaseActivity {

    public static final String KEY_RESUME = "resume";

    private ResumeAndUsrEntity mResumeAndUsrEntity;

    private EditText mEtResumePhone;
    private EditText mEtResumeEmail;
    private EditText mEtResumeQQ;
    private ImageView mImgResumePhone;
    private ImageView mImgResumeEmail;
    private ImageView mImgResumeQQ;

    private LoadingDialog mLoadingDialog;


    /**
     * Callers should build the launch intent here so the entity is stored under KEY_RESUME,
     * because init reads it back under that key and uses it without a null check.
     */
    public static Intent getStartIntent(Context context, ResumeAndUsrEntity resumeAndUsrEntity) {
        Intent intent = new Intent(context, ResumeContactActivity.class);
        intent.putExtra(KEY_RESUME, resumeAndUsrEntity);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_contact);
        // initView must run first, because init writes into the EditText fields that initView
        // looks up.
        initView();
        init();
    }

    private void initView() {
        mEtResumePhone = (EditText) findViewById(R.id.etResumePhone);
        mEtResumeEmail = (EditText) findViewById(R.id.etResumeEmail);
        mEtResumeQQ = (EditText) findViewById(R.id.etResumeQQ);
        mImgResumePhone = (ImageView) findViewById(R.id.imgResumePhone);
        mImgResumeEmail = (ImageView) findViewById(R.id.imgResumeEmail);
        mImgResumeQQ = (ImageView) findViewById(R.id.imgResumeQQ);
        EditDeleteHelper helperPhone = new EditDeleteHelper(mImgResumePhone, mEtResumePhone);
        EditDeleteHelper helperEmail = new EditDeleteHelper(mImgResumeEmail, mEtResumeEmail);
        EditDeleteHelper helperQq = new EditDeleteHelper(mImgResumeQQ, mEtResumeQQ);
        helperPhone.init();
        helperEmail.init();
        helperQq.init();
    }

    private void init() {
        mResumeAndUsrEntity = (ResumeAndUsrEntity) getIntent().getSerializableExtra(KEY_RESUME);
        // Fields are prefilled only when both the resume and its contact exist; otherwise all
        // three stay blank. Null values become "" so the emptiness checks below treat missing and
        // empty alike.
        if (mResumeAndUsrEntity.getResume() != null && mResumeAndUsrEntity.getResume().getContact() != null) {
            ResumeInfoEntity.Contact c = mResumeAndUsrEntity.getResume().getContact();
            String phoneStr = c.getPhone() == null ? "" : c.getPhone();
            String emailStr = c.getEmail() == null ? "" : c.getEmail();
            String qqStr = c.getQq() == null ? "" : c.getQq();
            boolean isFillEmail = c.getEmailHad() == 0; // 简历未记录过邮箱时才用账号邮箱补全
            // The current user's record is looked up in the usr map by the Dysso uid; if it is
            // missing, no account fallback is applied.
            NewUserData.Data.Usr usr = mResumeAndUsrEntity.getUsr().get(Dysso.getUid());
            if (usr != null) {
                Attrs a = usr.getAttrs();
                Attrs.Basic basic = a.getBasic();
                // Example: with emailHad 0 and a null resume email, emailStr is "" and the
                // account's basic email is used. With emailHad non-zero, a blank resume email
                // stays blank.
                if (isFillEmail && basic != null && TextUtils.isEmpty(emailStr)) {
                    emailStr = basic.getEmail();
                }
                Attrs.Private pri = a.getPrivated();
                // The phone fallback has no emailHad-style gate, so any empty resume phone takes
                // the account's private phone.
                if (pri != null && TextUtils.isEmpty(phoneStr)) {
                    phoneStr = pri.getPhone();
                }
            }
            mEtResumePhone.setText(phoneStr);
            mEtResumeEmail.setText(emailStr);
            mEtResumeQQ.setText(qqStr);
        }
    }

    /**
     * All values are trimmed first, so "  " counts as empty. The phone is required and must pass
     * isRightMobilePhone. The email is optional but is checked when present. QQ is never checked.
     */
    private void saveData() {
        String phoneStr = mEtResumePhone.getText().toString().trim();
        String emailStr = mEtResumeEmail.getText().toString().trim();
        String qqStr = mEtResumeQQ.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneStr) && Tools.isRightMobilePhone(phoneStr)) {
            if(!TextUtils.isEmpty(emailStr) && !Tools.isValidEmail(emailStr)){
                CToastUtil.toastLong(H.CTX, getString(R.string.rcp_resume_email_format_error));
                return;
            }
            // Without a resume there is no id to address the update, so the method stops with a
            // save-failed toast before building the request.
            if (mResumeAndUsrEntity.getResume() == null) {
                CToastUtil.toastShort(H.CTX, getString(R.string.rcp_common_save_failed_reason));
                return;
            }
            // A new Contact carries only the three on-screen values, empty strings included. It is
            // sent as the whole contact.
            ResumeInfoEntity.Contact contact = new ResumeInfoEntity.Contact();
            contact.setPhone(phoneStr);
            contact.setEmail(emailStr);
            contact.setQq(qqStr);
            HttpDataGet<CommonBean> httpDataGet = RcpApiService.getApi().updateResume(Dysso.getToken(), mResumeAndUsrEntity.getResume().get_id(),
                    getRequestBody("contact", GsonUtil.toJson(contact)));
            // The observer is registered before execute so that it receives onBegin and can show
            // the loading dialog.
            httpDataGet.register(new ObsResumeContact());
            httpDataGet.execute();
        } else {
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_phone_format_error));
        }
    }

    //直接拼成json
    private String getRequestBody(String tag, String value) {
        // The value is inserted raw, so it must already be JSON. Example: tag "contact" and value
        // {"phone":"1"} give {"contact":{"phone":"1"}}.
        return "{\"" + tag + "\":" + value + "}";
    }

    /**
     * One dialog is created lazily with the first message and then reused. If it is already
     * showing, only its message is replaced.
     */
    private void showLoading(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, message);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.setMessage(message);
        }
    }

    private void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps the update's lifecycle onto the screen. onBegin shows the saving dialog and onComplete
     * hides it. onError toasts the failure with the server message appended. onNext toasts success
     * and closes the screen.
     */
    class ObsResumeContact extends ObserverAdapter<CommonBean> {
        @Override
        public void onNext(CommonBean model) {
            super.onNext(model);
            CToastUtil.toastShort(ResumeContactActivity.this, getString(R.string.rcp_common_saved));
            // RESULT_OK tells an activity that started this one for a result that the save
            // succeeded.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(getString(R.string.rcp_common_saving));
        }


        @Override
        public void onError(int errCode, String errMessage) {
            super.onError(errCode, errMessage);
            CToastUtil.toastShort(ResumeContactActivity.this, getString(R.string.rcp_common_save_failed_reason) + errMessage);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }
}
