/*
 * Lets the signed-in user edit their number. The input filters strip every character that is not
 * an ASCII letter or digit and cap the length at 20. The save menu item validates the text and
 * sends it through SSOAPIService, and ObsUpdateNumber applies the outcome: on success the number
 * is written to the local database and the cached user info, then the screen closes. A clear
 * button empties the field, and a delete icon grows in or shrinks out as the text becomes
 * non-empty or empty. loadingDialog is shared between the observer callbacks and saveError.
 */
package com.dy.sso.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cny.awf.net.http.H;

public class EditNumberActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private KxToolbar mToolbar;
    private ImageView img_delete;
    private AnimatorSet hideSet;
    private FrameLayout cancel_layout;
    private EditText ed_number;
    /**
     * Matches any single character that is not an ASCII letter or digit; the input filter deletes
     * every match.
     */
    private String dis = "[^a-zA-Z0-9]";// 正则  过滤
    /**
     * Checked on save, after filtering, and needs at least five characters. "abcd1" passes,
     * "abc12" fails at its fourth character, and "abcd" fails for lack of a fifth.
     */
    private String mFormat = "^[a-zA-Z]{4}[a-zA-Z0-9_-]+$"; // 4个字母开头，后接字母、数字、下划线或连字符

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_number);

        // setInputFilter runs before initNumber, so the stored number is filtered when set.
        // initListener also runs first, so the setText in initNumber reaches afterTextChanged and
        // shows the delete icon for prefilled text.
        initView();
        setInputFilter();
        initListener();
        initNumber();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.menuSave) {
            save();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initView() {

        mToolbar = (KxToolbar) findViewById(R.id.toolbar);

        cancel_layout = (FrameLayout) findViewById(R.id.cancel_layout);
        ed_number = (EditText) findViewById(R.id.ed_number);
        img_delete = (ImageView) findViewById(R.id.img_delect);
    }

    private void initListener() {
        cancel_layout.setOnClickListener(this);
        ed_number.addTextChangedListener(this);
    }

    private void initNumber() {
        String n = "";
        // Any level of the user info may be null; a null at any level leaves the field empty.
        if (Dysso.getUserInfo() != null && Dysso.getUserInfo().getPrivated() != null && Dysso.getUserInfo().getPrivated().getNo() != null) {
            n = Dysso.getUserInfo().getPrivated().getNo();
        }
        if (n != null && !n.equals("")) {
            ed_number.setText(n);
            // setText runs the input filters, so the shown text can be shorter than n. For
            // example, "ab-c" becomes "abc". The selection therefore uses the length of the shown
            // text.
            try {
                ed_number.setSelection(ed_number.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setInputFilter() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Runs for each inserted or replaced range and returns the inserted text with the
                // disallowed characters removed. For example, pasting "a b-1" inserts "ab1".
                Pattern p = Pattern.compile(dis);
                Matcher m = p.matcher(source.subSequence(start, end).toString());
                return m.replaceAll("").trim();
            }
        };

        // Filters apply in array order: characters are stripped first, then LengthFilter caps the
        // whole text at 20.
        ed_number.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_layout) {
            // Emptying the text reaches afterTextChanged, which shrinks the delete icon away.
            ed_number.setText("");
        }
    }

    /**
     * Empty text only shows a toast. Without a valid session a login starts and nothing is saved,
     * so the user must press save again afterwards. The format is checked only after the session
     * check.
     */
    private void save() {
        String num = ed_number.getText().toString();
        if (num == null || num.equals("")) {
            SToastUtil.toast(getString(R.string.numberNotNull), Toast.LENGTH_SHORT);
        } else {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(this).login(this, null);
            } else {
                Pattern pattern = Pattern.compile(mFormat);
                Matcher matcher = pattern.matcher(num);
                if (!matcher.matches()) {
                    saveError("请输入正确格式：只能是数字或字母，且首4个为字母");
                    return;
                }
                saveNumber(num, Dysso.getToken());
            }
        }
    }

    /**
     * The uid is captured here so the database update on success targets the account that made the
     * request. ObsUpdateNumber.onBegin shows the loading dialog when the call starts.
     */
    private void saveNumber(String number, String token) {
        HttpDataGet<CommonBean> dataGet = SSOAPIService.getApi().updateNumber(number, token);
        ObsUpdateNumber obs = new ObsUpdateNumber(Dysso.getUid(), number);
        dataGet.register(obs);
        dataGet.execute();
    }

    /**
     * Closes any loading dialog before the long toast. It is reached both from validation in save,
     * where no dialog is showing, and from observer failures.
     */
    private void saveError(String error) {
        hideLoading();
        CToastUtil.toast(H.CTX, error, Toast.LENGTH_LONG);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the setText in initNumber and the clear button.
        int len = s.length();
        if (len > 0) {
            showDeleteView();
        } else {
            hideDeleteView();
        }

    }

    public void showDeleteView() {
        // Stops a running hide animation before the icon is shown again, so that animation does
        // not keep shrinking it.
        if (hideSet != null) {
            hideSet.cancel();
        }
        // An icon that is already visible is not animated again, so typing more characters changes
        // nothing here.
        if (img_delete.getVisibility() != View.VISIBLE) {
            img_delete.setVisibility(View.VISIBLE);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_delete, "scaleX", 0, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_delete, "scaleY", 0, 1);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(img_delete, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(scaleX).with(scaleY).with(alpha);
            set.setDuration(300);
            set.start();
        }
    }

    public void hideDeleteView() {
        // GONE is set only when the animation ends, so the icon stays visible while it shrinks.
        // The set is kept in hideSet so showDeleteView can cancel it.
        if (img_delete.getVisibility() != View.GONE) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_delete, "scaleX", 1, 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_delete, "scaleY", 1, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(img_delete, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(scaleX).with(scaleY).with(alpha);
            set.setDuration(300);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    img_delete.setVisibility(View.GONE);
                }
            });
            hideSet = set;
            set.start();
        }
    }


    LoadingDialog loadingDialog;

    /**
     * A single dialog is created on first use and reused for later saves.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.loadingSave));
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Observer for the update call: onBegin shows loading, onComplete hides it, and onNext and
     * onError turn the result into a message.
     */
    class ObsUpdateNumber extends ObserverAdapter<CommonBean> {

        private String uid;
        private String number;

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        public ObsUpdateNumber(String uid, String number) {
            this.uid = uid;
            this.number = number;
        }

        @Override
        public void onError(int errorCode, String msg) {
            super.onError(errorCode, msg);
            // Error code 10 shows the server's message as it is; any other code shows the generic
            // save-error text.
            if (errorCode == 10) {
                saveError(msg);
            } else {
                saveError(getString(R.string.saveError));
            }
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // Code 0 means saved, 4 shows the already-registered message, 10 shows the format
            // message, and any other code shows the generic error.
            int result = commonBean.getCode();
            if (result == 0) {
                SToastUtil.toast(getString(R.string.saveSuccess), Toast.LENGTH_SHORT);
                // Both the local database row for uid and the in-memory user info receive the new
                // number, with the Private holder created if absent, so initNumber shows it next
                // time.
                DataHelper.getInstance(EditNumberActivity.this).updateColumn("number", number, uid);
                if (Dysso.getUserInfo().getPrivated() == null) {
                    Dysso.getUserInfo().setPrivated(new Attrs.Private());
                }
                Dysso.getUserInfo().getPrivated().setNo(number);
                EditNumberActivity.this.finish();
            } else if (result == 4) {
                saveError(getString(R.string.saveError) + "," + getString(R.string.numberOrJobNumberIsRegister));
            } else if (result == 10) {
                saveError(getString(R.string.numberOrJobNumberNotFormat));
            } else {
                saveError(getString(R.string.saveError));
            }
        }


        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }

}
