/*
 * Sets up the app's shared services when the process starts. It picks a server host from manifest
 * meta-data, then initialises image loading, single sign-on, IM, URL config, action collection,
 * periodic learning-data upload and crash reporting, in that order. If a signed-in user with a
 * token is stored, it copies them into AppUserData. It listens for a local "SSO" broadcast and
 * opens the teacher home screen when the login is a teacher's. The application object also holds
 * handler slots that course fragments set and read, plus a static messageTempSave map.
 */
package com.dy.rcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.aldeza.file.helper.D;
import com.aldeza.util.OkHttpHelper;
import com.dy.ebssdk.newBean.Paper;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.DefaultUrlPrefix;
import com.dy.imsa.util.UrlConfig;
import com.dy.kxmodule.help.KxDomainHelper;
import com.dy.rcp.activity.BindingExistPhoneActivity;
import com.dy.rcp.activity.ResetPwdActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.activity.UpdateBindPhoneActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.IMService;
import com.dy.rcp.util.UserUtil;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import android.os.Handler;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.UploadLearnData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.cny.awf.net.http.H;

public class RCPApp extends BaseApp {

    @Override
    public void onCreate() {
        // BaseApp's own setup runs before any service below is initialised.
        super.onCreate();

        /**
         * 在此配置动态域名
         */
        setHost();
        // Fresco is built on OkHttpHelper's client, so image requests go through that same OkHttp
        // client.
        frescoInit();
        D.init(this);
        // The static map is replaced on every onCreate, so it starts empty in each new process.
        messageTempSave = new HashMap<String, CardBean.DataEntity.DiscussEntity>();
        H.CTX = this;
        // The Dysso instance gets isFromRcp and the fully qualified names of this package's
        // reset-password, rebind-phone and binding-exist activity classes.
        mDysso = Dysso.createInstance(this);
        mDysso.isFromRcp = true;
        mDysso.resetPwdActPKName = ResetPwdActivity.class.getName();
        mDysso.updateBindActPkName = UpdateBindPhoneActivity.class.getName();
        mDysso.bindingExistPhoneName = BindingExistPhoneActivity.class.getName();
        Paper.initPaper();
        IMService.init(this);
        //application 配置
        try {
            /**
             * 读取manifest里所有模块所必须填写的meta-data
             */
            UrlConfig.init(new DefaultUrlPrefix(getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData));


        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, UrlConfig.init is skipped, only the stack trace
            // is printed, and onCreate goes on.
            e.printStackTrace();
        }

        L.info("RCPApp is onCreate ");
        System.out.println("RCPApp is onCreate");

        // AppUserData.mData is filled only when a user object exists and the token is non-empty;
        // otherwise it is left as it was.
        if (Dysso.getUserInfo() != null && !TextUtils.isEmpty(Dysso.getToken())) {
            AppUserData.mData.put("user_data", Dysso.getUserInfo().getAttrs());
            AppUserData.mData.put("user_token", Dysso.getToken());
        }
        // loginReceiver is a field initializer, so it already exists here; it reacts only to local
        // broadcasts with the action "SSO".
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("SSO"));

        CollectActionTool.init(RCPApp.this);
        // The token is read through the callback each time the upload task asks for it, not
        // captured now, so a later login's token is used.
        UploadLearnData.doUploadDataTask(RCPApp.this, Config.getUploadLearnDataUrl(), 3000l, 300000l, new UploadLearnData.GetParam() {
            @Override
            public String getToken() {
                return UserUtil.getUserToken();
            }
        });

        // The crash-report app id comes from the "appId-kx-bugly" config key; version and debug
        // flag come from Config.
        String bugly_appId = CConfigUtil.getAddress("appId-kx-bugly");
        //在此以kx的策略做配置
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        String bulgyVersion = Config.getBuglyVersion(RCPApp.this);
        strategy.setAppVersion(bulgyVersion);
        boolean isBuglyDebug = Config.isBulgyTest();
        CrashReport.initCrashReport(getApplicationContext(), bugly_appId, isBuglyDebug, strategy);

    }


    private void frescoInit() {
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory
                .newBuilder(this, OkHttpHelper.getClient())
                .build();
        Fresco.initialize(this, imagePipelineConfig);
    }

    /**
     * The receiver ignores the intent's contents and acts only on SpUtil's teacher-login check;
     * for other logins it does nothing.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SpUtil.isLoginByTeacher(context)) {
                Intent it = new Intent(getApplicationContext(), TeacherMainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context rather than an activity; CLEAR_TOP drops activities above an existing
                // TeacherMainActivity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        }
    };

    /**
     * 根据配置动态选择域名
     */
    private void setHost() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
            // Four values of "sr-rel" are mapped: "kuxiao" to "release", "dyfchk2" to "chk2", and
            // "chk" and "dev" to themselves; a missing key or any other value leaves the host
            // unchanged.
            String value = appInfo.metaData.getString("sr-rel");
            if (value != null) {
                if (value.equals("kuxiao")) {
                    KxDomainHelper.switchHost("release");
                } else if (value.equals("dyfchk2")) {
                    KxDomainHelper.switchHost("chk2");
                } else if (value.equals("chk")) {
                    KxDomainHelper.switchHost("chk");
                } else if (value.equals("dev")) {
                    KxDomainHelper.switchHost("dev");
                }
            }
        } catch (Exception e) {
            // Any exception, including a null metaData bundle, makes the host fall back to "dev".
            e.printStackTrace();
            KxDomainHelper.switchHost("dev");
        }
    }

    @Override
    public void onTerminate() {
        L.info("RCPApp is onTerminate ");
        // The Dysso database is closed before the base class tears down.
        Dysso.closeDb();
        super.onTerminate();
    }

    private Dysso mDysso;
    /**
     * Course Note
     */
    private FragmentCourseNote.CourseNoteHandler handler = null;

    /**
     * Each handler slot holds one reference; a setter overwrites the previous one, and the getter
     * returns null until something has been set.
     */
    public FragmentCourseNote.CourseNoteHandler getHandler() {
        return handler;
    }

    public void setHandler(FragmentCourseNote.CourseNoteHandler handler) {
        this.handler = handler;
    }

    //weibo
    private FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler = null;

    public FragmentCDyIndexWeibo.CourseWeiboHandler getWeiboHandler() {
        return weiboHandler;
    }

    public void setWeiboHandler(FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler) {
        this.weiboHandler = weiboHandler;
    }

    /**
     * 消息提醒功能
     */
    public static HashMap<String, CardBean.DataEntity.DiscussEntity> messageTempSave;

    //讨论
    private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;

    public FragmentCDyIndexDiscuss.CourseDiscussHandler getCourseDiscussHandler() {
        return courseDiscussHandler;
    }

    public void setCourseDiscussHandler(FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler) {
        this.courseDiscussHandler = courseDiscussHandler;
    }

    // 质疑
    private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;

    public FragmentCDyIndexAsk.CourseAskHandler getCourseAskHandler() {
        return courseAskHandler;
    }

    public void setCourseAskHandler(FragmentCDyIndexAsk.CourseAskHandler courseAskHandler) {
        this.courseAskHandler = courseAskHandler;
    }

    // 讨论线索
    private Handler courseDiscussOneHandler;

    /**
     * Unlike the other slots, this one is typed as a plain android.os.Handler.
     */
    public Handler getCourseDiscussOneHandler() {
        return courseDiscussOneHandler;
    }

    public void setCourseDiscussOneHandler(Handler courseDiscussOneHandler) {
        this.courseDiscussOneHandler = courseDiscussOneHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any onCreate
        // code loads classes from secondary dex files.
        MultiDex.install(this);
    }
}
