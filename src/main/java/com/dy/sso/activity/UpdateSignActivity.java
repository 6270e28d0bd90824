/*
 * Edits the user's signature, which is sent to the server as the basic description. initView loads
 * the cached signature from Dysso into the EditText, puts the cursor at its end, and registers the
 * activity as TextWatcher so onTextChanged keeps the "n/30" counter current. The save menu item
 * calls doUpdateSign, which rejects blank or unchanged text and posts a JSON body to the update
 * endpoint. On success, SignObsever stores the new signature in the cached user info and in the
 * local "sign" column before closing.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description：更新用户签名(座右铭)
 */
public class UpdateSignActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private KxToolbar mToolbar;
    private Logger mlogger = LoggerFactory.getLogger(getClass());

    /**
     * 返回
     */
    private ImageView iv_back;
    /**
     * 标题
     */
    private TextView tv_title;
    /**
     * 保存
     */
    private TextView tv_save;
    /**
     * 用户签名
     */
    private EditText edtSign;
    /**
     * 个性签名字数
     */
    private TextView tvCount;
    /**
     * 清除签名
     */
    private ImageView iv_clear_text;

    /**
     * 旧的签名
     */
    private String sign = "";
    /**
     * 新的签名
     */
    private String newSign = "";
    /**
     * 上下文
     */
    private Context context;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sign);
        context = this;
        initView();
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
            doUpdateSign();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void initView(){
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        edtSign = (EditText) findViewById(R.id.edt_sign);
        tvCount = (TextView) findViewById(R.id.tv_count);
        iv_clear_text = (ImageView) findViewById(R.id.iv_clear_text);
        iv_clear_text.setOnClickListener(this);
        // sign keeps its initial empty string when no user info is cached; a cached null signature
        // leaves sign null, and the check below then skips filling the field.
        if (Dysso.getUserInfo() != null) {
            sign = Dysso.getUserInfo().getSign();
        }
        if (sign != null && sign.length() > 0) {
            edtSign.setText(sign);
            // Places the cursor after the existing text so the user continues typing at the end.
            edtSign.setSelection(edtSign.getText().toString().length());
            // The counter is only set here when there is text; otherwise it keeps its layout value
            // until the first edit triggers onTextChanged.
            tvCount.setText(edtSign.getText().toString().length() + "/30");
        }
        edtSign.addTextChangedListener(this);
        // Created once and reused by every doUpdateSign call; SignObsever.onComplete dismisses it.
        loadingDialog = new LoadingDialog(context, "修改个性签名中");

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_clear_text) {
            edtSign.getText().clear();
        }
    }

    /**
     * 签名有改动时询问是否保存
     */
    private void doBackBiz(){
        // Trimmed before comparing, so a signature that differs only by surrounding spaces counts
        // as unchanged and the screen closes without asking.
        newSign = edtSign.getText().toString().trim();
        if (!newSign.equals(sign)) {
            new CommonDialog.TwoButtonBuilder(context)
                    .setTitle("是否保存个性签名")
                    .setLeftButtonText("取消")
                    .setRightButtonText("确定")
                    .setLeftClickListener(new OnDialogButtonClickListener() {
                        // "取消" discards the edit and closes the screen; "确定" runs the normal save
                        // path, so the screen only closes if the save succeeds.
                        @Override public void onDialogButtonClick(View view) {
                            finish();
                        }
                    }).setRightClickListener(new OnDialogButtonClickListener() {
                @Override public void onDialogButtonClick(View view) {
                    doUpdateSign();
                }
            }).build().show();
        } else {
            finish();
        }
    }

    /**
     * 修改签名的业务逻辑
     */
    private void doUpdateSign(){
        newSign = edtSign.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected.
        if (TextUtils.isEmpty(newSign)) {
            CToastUtil.toastShort(context, "个人签名不能为空");
            return;
        }
        // Example: a cached "hello" and an edited "hello  " both become "hello", so no request is
        // sent and the user is asked for a new signature.
        if (newSign.equals(sign)) {
            CToastUtil.toastShort(context, "请输入新的个性签名");
            return;
        }
        try {

            SsoUpdateInfo data = new SsoUpdateInfo();
            Attrs attrs = new Attrs();
            Attrs.Basic basic = new Attrs.Basic();

            // Only the desc field of the basic section is filled, so the request body carries just
            // the new signature.
            basic.setDesc(newSign);

            attrs.setBasic(basic);

            data.setAttrs(attrs);

            Gson gson = new Gson();
            String jsonBody = gson.toJson(data);

            loadingDialog.show();
            getUpdateUser(new SignObsever(), jsonBody);
        } catch (Exception e) {
            mlogger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    private void getUpdateUser(ObserverAdapter observerAdapter, String jsonBody) {
        String uri = "usr/api/update";
        String url = Config.getSrvAddr() + uri;
        HttpDataGet<String> httpData = SSOAPIService.getApi().updateUserInfoAddr(url, Dysso.getToken(), jsonBody);
        httpData.register(observerAdapter);
        httpData.execute();
    }

    /**
     * Success updates the cached user info first and then the "sign" column for the current uid,
     * and then closes the screen. A non-zero code, an unparsable body or an error only shows a
     * toast, so the screen stays open for another try.
     */
    class SignObsever extends ObserverAdapter<String> {
        @Override
        public void onComplete() {
            loadingDialog.dismiss();
        }

        @Override
        public void onNext(String s) {
            super.onNext(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                //正确返回
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // 更新本地信息
                    Dysso.getUserInfo().setSign(newSign);
                    DataHelper.getInstance(context).updateColumn("sign", newSign, Dysso.getUid());
                    finish();
                    return;
                } else {
                    CToastUtil.toastShort(context, "个性签名修改失败," + getString(R.string.server_error_hint));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastShort(context, getString(R.string.server_error_hint));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(context, msg);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Counts the raw length, spaces included, while doUpdateSign trims before saving; this
        // method updates only the counter and does not enforce the 30 limit.
        tvCount.setText(charSequence.length() + "/30");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
