/*
 * Settings screen that shows login state, the app version, an auto-download toggle, and rows for
 * account safety, feedback and clearing chat history. onCreate binds views and listeners first,
 * then init sets the login label and safety row from the Dysso session and tourist state, shows
 * the packaged version, and binds the shared DownloadInstallApkHelper, which onDestroy unbinds. A
 * version check shows the progress bar, waits one second, then asks the helper for the latest
 * version. The helper answers through onGetApkVersionInfoSuccess or onGetApkVersionInfoFail, which
 * put the version text back. Clearing chat history sends a GET request and deletes local IM
 * records only when the server reports success, with a loading dialog shown during the request.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.entity.ApkVerEntity;
import com.dy.rcp.im.IMService;
import com.dy.rcp.module.helper.DownloadInstallApkHelper;
import com.dy.rcp.module.usr.complaints.activity.ActivityComplaintsList;
import com.dy.rcp.util.UserUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.view.SelectButton;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.AccountSafeActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.LogoutListener;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

/**
 * Acts as its own click listener, toggle listener, toggle color source and version-check callback,
 * so every callback below runs on this instance.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SelectButton.MColorCall, SelectButton.OnCheckedChangeListener, DownloadInstallApkHelper.IApkVersion {
    /**
     * Created lazily on the first version-check click and reused for later checks.
     */
    Handler handler;
    private RelativeLayout ra_version, ra_logOut, ra_safety;
    private View deleteRecord;
    private ProgressBar progressBar;
    private TextView tv_login;
    private TextView tv_version;
    private SelectButton bt_select;
    /**
     * Bound in init and unbound in onDestroy; init runs again after a login, so bind can be called
     * more than once on the same helper.
     */
    private DownloadInstallApkHelper mDownloadInstallApkHelper;
    /**
     * Written only when a version check succeeds with non-null data.
     */
    private ApkVerEntity.DataEntity mData;
    /**
     * Created on first use and reused for later requests.
     */
    private LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before init, because init writes to tv_login, ra_safety and
        // tv_version, which are null until initView looks them up.
        initView();
        init();
    }

    private void init() {
        // There are three states: a full account shows the logout label and the safety row; a
        // tourist with a valid session shows the login label and the safety row; no session shows
        // the login label and hides the safety row.
        if (Dysso.isSessionValid() && !Dysso.isTourist()) {
            tv_login.setText(getString(R.string.logOut));
            ra_safety.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText(getString(R.string.loggin));
            if (!Dysso.isSessionValid()) {
                ra_safety.setVisibility(View.GONE);
            } else {
                ra_safety.setVisibility(View.VISIBLE);
            }
        }
        tv_version.setText(getCurrentVersionCode(this));
        // This activity is passed both as the context and as the IApkVersion callback that
        // receives the results.
        mDownloadInstallApkHelper = DownloadInstallApkHelper.getInstance().init(this, this);
        mDownloadInstallApkHelper.bind();
    }

    private void initView() {
        ra_version = (RelativeLayout) findViewById(R.id.ra_version);
        ra_logOut = (RelativeLayout) findViewById(R.id.ra_logOut);
        tv_login = (TextView) findViewById(R.id.tv_login);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_version = (TextView) findViewById(R.id.tv_version);
        bt_select = (SelectButton) findViewById(R.id.bt_select);
        ra_safety = (RelativeLayout) findViewById(R.id.ra_safety);
        deleteRecord = findViewById(R.id.item_delete_im_record);
        bt_select.setFalseText(getString(R.string.close));
        bt_select.setTrueText(getString(R.string.open));
        findViewById(R.id.item_feedback).setOnClickListener(this);
        ra_logOut.setOnClickListener(this);
        ra_version.setOnClickListener(this);
        bt_select.setOnCheckedChangeListener(this);
        // The colors come from getBackGourpColor and getTextSizeColor below.
        bt_select.setmFalseColorCall(this);
        deleteRecord.setOnClickListener(this);
        ra_safety.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Persists the toggle; onResume reads it back, so the stored value and the button stay in
        // step.
        CConfigUtil.setIsAutoDownloadApp(isChecked);
    }

    @Override
    public int getBackGourpColor() {
        return getResources().getColor(R.color.color_gray_unenable);
    }

    @Override
    public int getTextSizeColor() {
        return getResources().getColor(R.color.appraiseSelect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting queues the update on the view's UI message queue. Reading the stored setting on
        // every resume shows its current value each time the screen returns.
        bt_select.post(new Runnable() {
            @Override
            public void run() {
                boolean isChecked = CConfigUtil.getIsAutoDownloadApp();
                bt_select.setIsChecked(isChecked);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ra_logOut) {
            clickLogin();
        } else if (id == R.id.ra_version) {
            clickUpdate();
        } else if (id == R.id.item_delete_im_record) {
            showOptionDialog();
        } else if (id == R.id.item_feedback) {
            // Checks run in order: no session leads to login, a tourist is sent to account
            // binding, and only a full account opens the complaints list.
            if (!Dysso.isSessionValid()) {
                //没登录，登陆
                login();
            } else if (Dysso.isTourist()) {
                //是游客，绑定
                Dysso.startToBindAccount(this);
            } else {
                //登录了显示投诉列表
                startActivity(new Intent(this, ActivityComplaintsList.class));
            }
        } else if (id == R.id.ra_safety) {
            // Unlike the feedback row, the tourist check comes before the session check here.
            if (Dysso.isTourist()) {
                //是游客，绑定
                Dysso.startToBindAccount(this);
            } else if (!Dysso.isSessionValid()) {
                //没有登录，登录
                login();
            } else {
                //是正式号，进入账号安全页面
                startActivity(new Intent(this, AccountSafeActivity.class));
            }
        }
    }

    /**
     * 显示清空聊天记录的选项对话框
     */
    private void showOptionDialog() {
        // There is only one option, so the click handler ignores the position and always clears.
        String[] optionsArray = new String[]{"清空所有聊天记录"};
        List<String> options = new ArrayList<>(Arrays.asList(optionsArray));
        final KxOptionDialog kxOptionDialog = new KxOptionDialog(this, options);
        kxOptionDialog.setOnClickOptionItem(new KxOptionDialog.OnClickOptionItem() {
            @Override
            public void onClickItem(int position, String content) {
                // The option dialog is closed before the request starts and the loading dialog
                // appears.
                kxOptionDialog.dismiss();
                onDeleteContact();
            }
        });
        kxOptionDialog.show();
    }

    /**
     * 登录或退出登录
     */
    private void clickLogin() {
        // Tourists count as logged out here, so they are sent to login rather than logout.
        if (!Dysso.isSessionValid() || Dysso.isTourist()) {
            //登陆
            login();
        } else {
            logout();
        }
    }

    /**
     * 检查版本
     */
    private void clickUpdate() {
        // The progress bar's visibility works as a busy flag: while a check is pending, further
        // clicks are ignored until showTvVersion hides the bar.
        if (progressBar.getVisibility() != View.VISIBLE) {
            showProgressBar();
            if (handler == null) {
                handler = new Handler();
            }
            // The helper call runs 1000 ms after the click, while the progress bar stays visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadInstallApkHelper.setToShow(true);
                    mDownloadInstallApkHelper.getApkVer();
                }
            }, 1000);

        }
    }

    @Override
    public void onGetApkVersionInfoSuccess(ApkVerEntity entity) {
        if (entity != null && entity.getData() != null) {
            mData = entity.getData();
            // The server sends versionCode as a string that must parse as an integer. For example,
            // "35" against an installed 34 shows findMostNewVersion, while 34 or lower shows
            // currentMostNewVersion.
            int newVersion = Integer.valueOf(mData.getVersionCode());
            if (newVersion <= getCurrentVersionIntCode(this)) {
                tv_version.setText(getString(R.string.currentMostNewVersion));
            } else {
                tv_version.setText(getString(R.string.findMostNewVersion));
            }
            showTvVersion();
        }
    }

    @Override
    public void onGetApkVersionInfoFail(int code, String msg) {
        // Any failure replaces the version text with the error message and clears the busy state.
        tv_version.setText(getString(R.string.loadNewVersionError));
        showTvVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadInstallApkHelper.unbind();
    }

    public void showProgressBar() {
        // Only one of the progress bar and the version text is visible at a time.
        progressBar.setVisibility(View.VISIBLE);
        tv_version.setVisibility(View.GONE);
    }

    public void showTvVersion() {
        progressBar.setVisibility(View.GONE);
        tv_version.setVisibility(View.VISIBLE);
    }

    private void logout() {
        // The label is reset at once; the logout callback is empty, so the steps below do not wait
        // for it.
        tv_login.setText(getString(R.string.loggin));
        Dysso.createInstance(this).logout(new LogoutListener() {
            @Override
            public void onLogout(String arg0) {
            }
        });
        UserUtil.logout(SettingActivity.this);
        // The teacher flag is cleared first, and ThemeUtil.isTeach then decides which home screen
        // to open. For the teacher theme, IM notifications are cleared and both teacher flags are
        // set back to true.
        SpUtil.setIsTeacher(this, false);
        final boolean isTeacher = ThemeUtil.isTeach(this);
        if (isTeacher) {
            IMService.clearIMNotify(this);
            SpUtil.setIsTeacher(this, true);
            SpUtil.setIsLoginByTeacher(this, true);
            Intent welcomeIntent = new Intent(SettingActivity.this, TeacherMainActivity.class);
            // NEW_TASK together with CLEAR_TASK starts a fresh task, so Back cannot return to
            // screens opened before logout.
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            welcomeIntent.putExtra("key", 3);
            startActivity(welcomeIntent);
        } else {
            Intent welcomeIntent = new Intent(SettingActivity.this, StudentMainActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            welcomeIntent.putExtra("key", 3);
            startActivity(welcomeIntent);
        }
        // Closes the settings screen after the home screen has been launched.
        finish();
    }

    private void login() {
        Dysso.createInstance(this).login(this, new SSOListener() {

            @Override
            public void onComplete(SSOHTTP sSOHTTP) {
                tv_login.setText(getString(R.string.logOut));
                // init refreshes both rows for the new session state and binds the version helper
                // again.
                init();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    public String getCurrentVersionCode(Context ctx) {
        // Stays empty if the package lookup throws.
        String version = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            int vercode = info.versionCode;
            String code = vercode + "";
            // Formats the decimal digits of versionCode with getVersion.
            version = getVersion(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public int getCurrentVersionIntCode(Context ctx) {
        // Stays 0 if the lookup fails, so any server versionCode of 1 or more then counts as
        // newer.
        int vercode = 0;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            vercode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vercode;
    }

    public String getVersion(String ver) {
        String version = "V";
        char[] cs = ver.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (i == 0 || i == 1 || i == 2) {
                version += cs[i] + ".";
            } else {
                version += cs[i];
            }
        }
        return version;
    }

    private void onDeleteContact() {
        // The loading dialog stays up until onComplete hides it.
        showProgressDialog();
        List<BasicNameValuePair> params = new ArrayList<>();
        String url = UrlConfig.getIMDelRecentContactUrl();
        params.add(new BasicNameValuePair("_hc_", "NO"));//no缓存
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("del_total", "1"));
        H.doGet(url, params, new GsonCallBack<HResult<Object>>() {
            @Override
            public void onNext(HResult<Object> o, boolean b) throws Exception {
                // Local records are deleted only after the server reports success, so a failed
                // request leaves local history unchanged.
                if (o != null && o.isSuccess()) {
                    SToastUtil.toastShort("清空聊天记录成功");
                    ImDbI dbi = ImDbI.loadDb_(SettingActivity.this);
                    dbi.deleteIMRecord();
                } else {
                    CToastUtil.toastShort(SettingActivity.this, "请求失败");
                }
            }

            @Override
            public void onComplete() throws Exception {
                hideProgressDialog();
            }

            @Override
            public void onError(HResult<Object> objectHResult, Throwable throwable) throws Exception {
                CToastUtil.toastShort(SettingActivity.this, "请检查网络后重试");
            }
        });
    }

    private void showProgressDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, "请求中..");
        }
        mLoadingDialog.show();
    }

    private void hideProgressDialog() {
        // Dismissing is skipped when the dialog was never created or is already hidden, and while
        // the activity is finishing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }
}
