/*
 * Acts as the launch screen. onCreate picks one of two guide layouts by Config.isSrrelAikeXue.
 * Each onResume records device details through saveAction and schedules a one-second task that
 * moves on to the next screen. The task opens GuideActivity on first entry, or else the
 * advertising screen when a boot advertisement is valid for the current time, or else the teacher
 * or student main screen by the saved login role. onPause cancels the pending task, so the screen
 * must stay resumed for the full second before it navigates.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.dy.imsa.util.AndroidSupportUtils;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.advertising.activity.AdvertisingActivity;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sdk.bean.LoadPage;
import com.dy.sso.util.SpUtil;

/**
 * 引导页界面 该界面为启动器默认界面
 */
public class MainActivity extends BaseActivity {
    /**
     * 是否可以退出
     */
    private boolean isNeedToExit;

    private final Handler mHandler = new Handler();

    private Runnable mLaunchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brought an existing task to the front, this screen closes at once
        // without setting any layout.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            if (Config.isSrrelAikeXue()){
                setContentView(R.layout.activity_guide_aikexue_layout);
            }else {
                setContentView(R.layout.activity_guide_kuxiao_layout);
            }

        }
    }

    @Override
    protected void setStatusBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        saveAction("LAUNCH_ANDROID", "model", Build.MODEL, 3000);
        saveAction("LAUNCH_ANDROID", "imei", AndroidSupportUtils.getDeviceId(this), 3000);
        saveAction("LAUNCH_ANDROID", "androidVersion", Build.VERSION.RELEASE, 3000);
        saveAction("LAUNCH_ANDROID", "appVersion", "", 3000);
        isNeedToExit = false;
        // The login role is read once per resume and captured by the task, which runs a second
        // later.
        final boolean isTeacher = SpUtil.isLoginByTeacher(this);
        mLaunchTask = new Runnable() {
            @Override
            public void run() {
                if (Tools.getFirstEnter(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                    handleNotifyIntent(intent);
                    startActivity(intent);
                    MainActivity.this.finish();
                } else {
                    LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean bean = AdvertisingDataHelper
                            .getWithTimeAdvertisingDetail(MainActivity.this, System.currentTimeMillis());
                    if (bean == null) {
                        if (isTeacher) {
                            Intent intent = new Intent(MainActivity.this, TeacherMainActivity.class);
                            handleNotifyIntent(intent);
                            startActivity(intent);
                            MainActivity.this.finish();
                        } else {
                            Intent intent = new Intent(MainActivity.this, StudentMainActivity.class);
                            handleNotifyIntent(intent);
                            startActivity(intent);
                            MainActivity.this.finish();
                        }
                    } else {
                        // The main class chosen by role is passed into the advertising intent
                        // instead of being started here.
                        Intent intent = AdvertisingActivity.getJumpIntent(MainActivity.this, isTeacher
                                ? TeacherMainActivity.class
                                : StudentMainActivity.class);
                        startActivity(intent);
                        MainActivity.this.finish();
                    }
                }
            }
        };
        // The task is posted again on every resume, 1000 ms after that resume.
        mHandler.postDelayed(mLaunchTask, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLaunchTask != null) {
            // Cancelling here means that leaving before the delay ends starts nothing; coming back
            // posts a new task.
            mHandler.removeCallbacks(mLaunchTask);
        }
    }

    private void handleNotifyIntent(Intent intent) {
        // Copies every extra of the launching intent onto the next screen's intent; when there are
        // no extras, nothing is added.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNeedToExit = false;
    }

}
