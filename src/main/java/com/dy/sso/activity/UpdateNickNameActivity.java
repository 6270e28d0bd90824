/*
 * Edits the signed-in user's nickname. onCreate fills the field from Dysso's user info, the save
 * menu item runs doUpdateName, and the counter follows each edit. doUpdateName sends only
 * basic.nickName, as JSON with the token, to usr/api/update. On code 0, NameObserver updates the
 * in-memory user, its basic info and the "name" column stored for Dysso.getUid() in DataHelper,
 * then closes the screen. newName is shared with the observer, so it is set before the request
 * starts.
 */
package com.dy.sso.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 修改昵称: the nickname (basic.nickName), at most MAX_LENGTH characters. On success the stored
 * user and its "name" column are updated. Uses the form of UpdateSignActivity
 * (activity_update_sign).
 */
public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    public static final int MAX_LENGTH = 16;

    private KxToolbar mToolbar;
    private EditText edtName;
    private TextView tvCount;
    /**
     * Start as empty strings, never null, so the equals check in doUpdateName always has a value;
     * oldName stays empty when no user or name is stored.
     */
    private String oldName = "";
    private String newName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sign);
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("修改昵称");
        edtName = (EditText) findViewById(R.id.edt_sign);
        tvCount = (TextView) findViewById(R.id.tv_count);
        findViewById(R.id.iv_clear_text).setOnClickListener(this);
        // The filter is set before setText, so a stored name longer than 16 characters is cut to
        // 16 when it is filled in.
        edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        edtName.setHint("请输入昵称");
        if (Dysso.getUserInfo() != null && Dysso.getUserInfo().getUserName() != null) {
            oldName = Dysso.getUserInfo().getUserName();
        }
        edtName.setText(oldName);
        edtName.setSelection(edtName.getText().length());
        // Set once here, because the watcher is added afterwards and does not see the filled-in
        // text.
        tvCount.setText(edtName.getText().length() + "/" + MAX_LENGTH);
        edtName.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSave) {
            doUpdateName();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear_text) {
            edtName.getText().clear();
        }
    }

    private void doUpdateName() {
        newName = edtName.getText().toString().trim();
        // The name is trimmed before the checks. A name of only spaces counts as empty, and "Tom "
        // matches a stored "Tom", so it is refused as unchanged.
        if (TextUtils.isEmpty(newName)) {
            CToastUtil.toastShort(this, "昵称不能为空");
            return;
        }
        if (newName.equals(oldName)) {
            CToastUtil.toastShort(this, "请输入新的昵称");
            return;
        }
        // Only basic.nickName is set. The other attrs stay null, and Gson leaves null fields out
        // of the JSON by default.
        SsoUpdateInfo data = new SsoUpdateInfo();
        Attrs attrs = new Attrs();
        Attrs.Basic basic = new Attrs.Basic();
        basic.setNickName(newName);
        attrs.setBasic(basic);
        data.setAttrs(attrs);
        initLoading("修改昵称中");
        String url = Config.getSrvAddr() + "usr/api/update";
        HttpDataGet<String> httpData = SSOAPIService.getApi().updateUserInfoAddr(url, Dysso.getToken(), new Gson().toJson(data));
        httpData.register(new NameObserver());
        httpData.execute();
    }

    class NameObserver extends ObserverAdapter<String> {
        @Override
        public void onComplete() {
            // The loading is closed only here, when the stream completes; onNext and onError do
            // not close it themselves.
            dismissLoading();
        }

        @Override
        public void onNext(String s) {
            super.onNext(s);
            try {
                // Only code 0 counts as success. A reply without code makes getInt throw, which
                // lands in the catch with the server-error toast.
                if (new JSONObject(s).getInt("code") == 0) {
                    // The in-memory copy is updated first, then the stored row. The basic info is
                    // updated only when it is present.
                    Dysso.getUserInfo().setUserName(newName);
                    if (Dysso.getUserInfo().getBasicUserInfo() != null) {
                        Dysso.getUserInfo().getBasicUserInfo().setNickName(newName);
                    }
                    DataHelper.getInstance(UpdateNickNameActivity.this).updateColumn("name", newName, Dysso.getUid());
                    finish();
                } else {
                    CToastUtil.toastShort(UpdateNickNameActivity.this, "昵称修改失败," + getString(R.string.server_error_hint));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastShort(UpdateNickNameActivity.this, getString(R.string.server_error_hint));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(UpdateNickNameActivity.this, msg);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the characters now in the field; "Amy" shows 3/16.
        tvCount.setText(s.length() + "/" + MAX_LENGTH);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
