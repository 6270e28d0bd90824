/*
 * Lets the user edit one profile field, either the real name or the email, chosen by the "type"
 * extra that getIntent(Activity, String) puts on the launching Intent. onCreate reads that extra
 * and binds the views, then initDatas fills the field with the current value cached in Dysso. For
 * the real name, dealAuthInfo also shows the certification state, and may lock the field and hide
 * the save menu item. On save, the edited text is compared with oldInfo and emails are
 * format-checked, then saveInfos posts a JSON body to the update endpoint. UpdateOneObsever
 * handles the reply and calls updateLocal to write the change into the cached user info and the
 * local database, and onActivityResult reruns dealAuthInfo after the authentication screens
 * return.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.CTextView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.H;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateOneInfoActivity extends BaseActivity implements View.OnClickListener {

    private KxToolbar mToolbar;

    private static Logger L = LoggerFactory.getLogger(UpdateOneInfoActivity.class);
    /**
     * Request code used by every startActivityForResult call to the authentication screens, so
     * onActivityResult can recognise their return and refresh the certification display whatever
     * the result code.
     */
    private static final int AUTH_REQUEST_CODE = 999;

    /**
     * type should be TYPE_REALNAME or TYPE_EMAIL, because initDatas, saveInfos and updateLocal
     * switch on it; a missing extra leaves type null, and switching on a null String throws
     * NullPointerException in initDatas.
     */
    public static Intent getIntent(Activity activity, String type) {
        Intent intent = new Intent(activity, UpdateOneInfoActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    public static final String TYPE_REALNAME = "realName"; // 姓名
    public static final String TYPE_EMAIL = "email"; // 邮箱
    /**
     * 未认证
     */
    private static final int AUTH_STATUS_NONE = 0;
    /**
     * 认证审核中
     */
    private static final int AUTH_STATUS_REMARKING = 1;
    /**
     * 认证失败
     */
    private static final int AUTH_STATUS_FAIL = 2;
    /**
     * 认证成功
     */
    private static final int AUTH_STATUS_SUCCESS = 3;

    private String type;

    private EditText et_info;
    private ImageView iv_delete_info;
    private LinearLayout lin_auth_state;
    private TextView tv_go_auth;

    private TextView tvCount;

    private String oldInfo; //旧的信息
    private String newInfo; //新的信息
    private CTextView tv_auth_text;
    private TextView tv_auth_prompt;

    /**
     * Stays AUTH_STATUS_NONE (0) unless dealAuthInfo finds a cached certification; save and
     * updateLocal read it to handle a failed certification specially.
     */
    private int authStatus;//实名认证对象（0.未认证,1.审核中,2.认证失败,3.认证成功）

    private LoadingDialog loadingDialog;

    private void getDataIntent() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_one_info);
        getDataIntent();
        initViews();
        initDatas();
        bindEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int itemId = item.getItemId();// 必须为获取选中菜单项的id
        if (itemId == R.id.menuSave) {
            save();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Read by onPrepareOptionsMenu; showSaveMenu changes it and invalidates the menu so the save
     * item disappears once the name is locked.
     */
    private boolean mIsShowSave = true;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The flag is applied to every item of the menu inflated from sso_menu_save, not only to
        // menuSave.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (mIsShowSave) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void initViews() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        et_info = (EditText) findViewById(R.id.et_info);
        iv_delete_info = (ImageView) findViewById(R.id.iv_delete_info);
        lin_auth_state = (LinearLayout) findViewById(R.id.lin_auth_state);
        tv_auth_text = (CTextView) findViewById(R.id.tv_auth_text);
        tv_go_auth = (TextView) findViewById(R.id.tv_go_auth);
        tv_auth_prompt = (TextView) findViewById(R.id.tv_one_info_auth_text);
    }

    private void bindEvent() {
        iv_delete_info.setOnClickListener(this);
    }

    private void initDatas() {
        // Each branch must set oldInfo before the setText call below; the email branch falls back
        // to an empty string when no basic info is cached.
        switch (type) {
            case TYPE_REALNAME:
                mToolbar.setTitle("修改姓名");
                et_info.setHint("填写真实姓名，否则证书与学分无效");

                // The maximum name length is kept as a string resource and parsed here, so a
                // non-numeric resource value would throw NumberFormatException during onCreate.
                int mName = Integer.parseInt(Tools.getResString(H.CTX, R.string.length_name_max_16));
                et_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mName)});

                lin_auth_state.setVisibility(View.VISIBLE);
                dealAuthInfo();
                break;
            case TYPE_EMAIL:
                mToolbar.setTitle("修改邮箱");
                et_info.setHint("请输入邮箱");
                et_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                lin_auth_state.setVisibility(View.GONE);
                oldInfo = Dysso.getBasicUserInfo() == null ? "" : Dysso.getBasicUserInfo().getEmail();
                break;
            default:

                break;
        }

        // oldInfo is still null for an unknown type, or on the real-name path when no user info is
        // cached, in which case the field starts empty.
        et_info.setText(oldInfo);

    }

    /**
     * Derives oldInfo and authStatus from the cached certification and configures the status line.
     * With no cached user info it returns and changes nothing. With no certification it behaves
     * like the unverified case: it turns the "实名认证" words of the prompt into a link that opens
     * AuthActivityNew for a result. Under review or verified, the field is disabled and save is
     * hidden; after a failure, tv_go_auth becomes a retry button. It also runs from
     * onActivityResult, so it must tolerate being applied to views it has already configured.
     */
    private void dealAuthInfo() {

        if (Dysso.getUserInfo() == null) {
            return;
        }

        Certification certification = Dysso.getUserInfo().getCertification();

        if (certification != null) {
            oldInfo = certification.getRealName();
            authStatus = certification.getStatus();
        } else {
            oldInfo = "";
            String setTitle = getResources().getString(R.string.text_user_info_name_authstr);
            // The colour span and the click span are both applied to the same "实名认证" words of the
            // resource string, so the link text looks and acts as one unit.
            tv_auth_text.setTextSpanColor(R.color.color_blue_sky);
            tv_auth_text.setTextSpan(setTitle, "实名认证", 17,
                    "foreground");
            tv_auth_text.setTextSpan(setTitle, "实名认证", new ClickableSpan() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(UpdateOneInfoActivity.this, AuthActivityNew.class);
                    startActivityForResult(intent, AUTH_REQUEST_CODE);
                }
            }, 17);
            // The prompt text itself carries the link here, so the separate go-to-auth button
            // stays hidden.
            tv_go_auth.setVisibility(View.GONE);
            return;
        }

        // A status outside 0 to 3 matches no case and leaves the status views as the layout
        // defines them.
        switch (authStatus) {
            case AUTH_STATUS_NONE:
                String setTitle = getResources().getString(R.string.text_user_info_name_authstr);
                tv_auth_text.setTextSpanColor(R.color.color_blue_sky);
                tv_auth_text.setTextSpan(setTitle, "实名认证", 17,
                        "foreground");
                tv_auth_text.setTextSpan(setTitle, "实名认证", new ClickableSpan() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(UpdateOneInfoActivity.this, AuthActivityNew.class);
                        startActivityForResult(intent, AUTH_REQUEST_CODE);
                    }
                }, 17);
                tv_go_auth.setVisibility(View.GONE);
                break;
            case AUTH_STATUS_REMARKING:
                tv_auth_text.setText("亲，我们正在努力审核中...");
                tv_auth_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
                Drawable d1 = getResources().getDrawable(R.drawable.icon_review);
                // Compound drawables need explicit bounds to be drawn; using the minimum width and
                // height draws each icon at its natural size.
                d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
                tv_auth_text.setCompoundDrawables(d1, null, null, null);
                tv_go_auth.setVisibility(View.GONE);
                // The field cannot be edited while the request is under review, so it shows the
                // submitted name unless that name is empty.
                if (oldInfo != null && !"".equals(oldInfo)) {
                    et_info.setText(oldInfo);
                }
                et_info.setEnabled(false);
                iv_delete_info.setVisibility(View.GONE);
                showSaveMenu(false);
                break;
            case AUTH_STATUS_FAIL:
                tv_auth_text.setText("抱歉，认证失败！");
                tv_auth_text.setTextColor(getResources().getColor(R.color.red));
                Drawable d2 = getResources().getDrawable(R.drawable.icon_fail);
                d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
                tv_auth_text.setCompoundDrawables(d2, null, null, null);
                // Only the failure state wires tv_go_auth; since authStatus is then not NONE,
                // onClick opens AuthResultActivity rather than AuthActivityNew.
                tv_go_auth.setOnClickListener(this);
                tv_go_auth.setVisibility(View.VISIBLE);
                tv_go_auth.setText("再次认证");
                iv_delete_info.setVisibility(View.GONE);
                break;
            case AUTH_STATUS_SUCCESS:
                tv_auth_text.setText("恭喜您，认证成功！");
                tv_auth_text.setTextColor(getResources().getColor(R.color.auth_pass_color));
                Drawable d3 = getResources().getDrawable(R.drawable.icon_pass);
                d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
                tv_auth_text.setCompoundDrawables(d3, null, null, null);
                tv_auth_prompt.setText(getResources().getString(R.string.text_user_info_name_authstr_success));
                tv_auth_prompt.setVisibility(View.VISIBLE);
                et_info.setEnabled(false);
                tv_go_auth.setVisibility(View.GONE);
                iv_delete_info.setVisibility(View.GONE);
                showSaveMenu(false);
                break;
        }
    }

    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which applies the
     * new flag to the menu items.
     */
    private void showSaveMenu(boolean isShow) {
        this.mIsShowSave = isShow;
        invalidateOptionsMenu();
    }

    /**
     * Created lazily on the first save and then reused, so repeated saves do not build a new
     * dialog each time.
     */
    private void initLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "数据提交中，请稍后...");
        }
    }

    private void dismisslLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.iv_back) {
            finish();
        } else if (vId == R.id.iv_delete_info) {
            et_info.getText().clear();
        } else if (vId == R.id.tv_go_auth) {
            // authStatus NONE opens a fresh authentication; any other status opens the result
            // screen to submit again.
            if (authStatus == AUTH_STATUS_NONE) {
                // 未认证
                Intent intent = new Intent(this, AuthActivityNew.class);
                startActivityForResult(intent, AUTH_REQUEST_CODE);
            } else {
                // 再次认证
                Intent intent = new Intent(this, AuthResultActivity.class);
                startActivityForResult(intent, AUTH_REQUEST_CODE);
            }
        }
    }

    /**
     * Two outcomes do not upload anything. If the text is unchanged and certification failed, a
     * toast asks the user to edit the name or re-certify, and the screen stays open; unchanged
     * text in any other state simply closes it. Changed email text must pass Tools.isValidEmail,
     * while a changed name is only bounded by the input length filter.
     */
    private void save() {

        newInfo = et_info.getText().toString();

        // newInfo is never null here; a null oldInfo makes equals return false, so any text, even
        // empty, is treated as a change.
        if (newInfo.equals(oldInfo)) {
            //如果没有修改姓名
            //是否进行过实名认证
            if (authStatus == AUTH_STATUS_FAIL) {
                CToastUtil.toastLong(H.CTX, "请先修改姓名再保存，或者重新提交实名认证信息");
            } else {
                finish();
            }
        } else {
            if (TYPE_EMAIL.equals(type)) {
                if (!Tools.isValidEmail(newInfo)) {
                    CToastUtil.toastLong(H.CTX, Tools.getResString(H.CTX, R.string.toast_email_format_error));
                    return;
                }
            }
            saveInfos(newInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; the status is re-read from the cached Dysso user info,
        // whatever the authentication screen returned.
        if (requestCode == AUTH_REQUEST_CODE) {

            dealAuthInfo();
        }
    }

    /**
     * Builds an SsoUpdateInfo whose Attrs carries only the certification or basic section for the
     * edited field, and serialises it with GsonUtil. The loading dialog is shown just before the
     * request and dismissed by the observer's onComplete; a serialisation failure is only logged
     * and leaves the screen as it was.
     */
    private void saveInfos(String etStr) {
        try {

            SsoUpdateInfo data = new SsoUpdateInfo();
            Attrs attrs = new Attrs();

            switch (type) {

                case TYPE_REALNAME:
                    Certification certification = new Certification();
                    certification.setRealName(etStr);
                    attrs.setCertification(certification);
                    break;
                case TYPE_EMAIL:
                    Attrs.Basic basic = new Attrs.Basic();
                    basic.setEmail(etStr);
                    attrs.setBasic(basic);

                    break;
                default:
                    break;
            }

            data.setAttrs(attrs);

            String jsonBody = GsonUtil.toJson(data);

            initLoading();
            loadingDialog.show();
            getUpdateUser(new UpdateOneObsever(), jsonBody);
        } catch (Exception e) {
            L.error(e.getMessage());
            e.printStackTrace();
        }
    }

    private void getUpdateUser(ObserverAdapter observerAdapter, String jsonBody) {

        // No separator is inserted, so the configured server address must end with one for the
        // path to join correctly.
        String url = Config.getSrvAddr() + "usr/api/update";
        HttpDataGet<String> httpData = SSOAPIService.getApi().updateUserInfoAddr(url, Dysso.getToken(), jsonBody);
        // The observer is registered before execute so that it receives the response.
        httpData.register(observerAdapter);
        httpData.execute();
    }

    /**
     * Every path through onNext and onError ends with finish(), so the screen closes whether or
     * not the server accepted the change; onComplete handles dismissing the loading dialog.
     */
    class UpdateOneObsever extends ObserverAdapter<String> {
        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String s) {
            super.onNext(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                //正确返回
                int code = jsonObject.getInt("code");
                // Code 0 means the update succeeded and local data is synced; 301 asks the user to
                // log in; any other code shows the server's msg, or a default text when msg is
                // absent. A body that is not JSON or has no integer "code" lands in the catch and
                // shows the server-error hint.
                if (code == 0) {
                    updateLocal();
                } else if (code == 301) {
                    CToastUtil.toastShort(H.CTX, "登录后再编辑吧");
                } else {
                    // optString with a null fallback lets a missing msg be told apart, so the
                    // default failure text can be used instead.
                    String msg = jsonObject.optString("msg", null);
                    if (msg == null) {
                        msg = getString(R.string.toast_uploadinfo_fail_text);
                    }
                    CToastUtil.toastShort(H.CTX, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastShort(H.CTX, getString(R.string.server_error_hint));
            }
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);

            CToastUtil.toastShort(H.CTX, msg);
            finish();
        }
    }

    /**
     * Maps type to 0 (real name) or 1 (email), edits the matching section of the cached Attrs and
     * the cached user info, and then writes the whole attrs object back to the local database for
     * the current uid. Any exception, such as no cached user info, is caught and reported with the
     * update-failed toast.
     */
    private void updateLocal() {
        try {
            int type;
            switch (this.type) {
                case TYPE_REALNAME:
                    type = 0;
                    break;
                case TYPE_EMAIL:
                    type = 1;
                    break;
                default:
                    type = -1;
                    break;
            }

            Attrs attrObj = Dysso.getUserInfo().getAttrsInfo();

            DataHelper dataHelper = DataHelper.getInstance(H.CTX);

            switch (type) {
                case 0:
                    Certification certification = attrObj.getCertification();
                    if (certification == null) {
                        certification = new Certification();
                    }
                    // Renaming after a failed certification resets the local status to not
                    // certified, so dealAuthInfo will no longer show the failure state.
                    if (authStatus == AUTH_STATUS_FAIL) {
                        certification.setStatus(AUTH_STATUS_NONE);
                    }
                    certification.setRealName(newInfo);
                    Dysso.getUserInfo().setCertification(certification);
                    break;
                case 1:
                    Attrs.Basic basic = attrObj.getBasic();
                    // A missing basic section is created and attached to attrObj, so the email is
                    // included in the attrs JSON saved below.
                    if (basic == null) {
                        basic = new Attrs.Basic();
                        attrObj.setBasic(basic);
                    }
                    basic.setEmail(newInfo);
                    Dysso.getUserInfo().setBasicUserInfo(basic);
                    break;

                default:
                    break;
            }

            // The whole attrs object is serialised again and overwrites the "attrs" column for the
            // current uid, not just the edited field.
            dataHelper.updateColumn("attrs", GsonUtil.toJson(attrObj), Dysso.getUid());
        } catch (Exception e) {
            e.printStackTrace();
            CToastUtil.toastShort(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
        }
    }

}
