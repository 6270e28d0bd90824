/*
 * Checks a server for a newer APK, asks the user whether to update, downloads the package and
 * starts the system installer. getApkVer sends an HTTP request, and its ObsApkVer observer stores
 * the returned data, uses isUpdateApk to decide whether to prompt, and reports to the IApkVersion
 * callback. Choosing to update calls D.download with a mark string, and progress comes back to
 * $downloadApk$, which updates a notification and, for type "2" updates, a blocking progress
 * dialog, then installs on success. bind() registers the instance with HandleMsg so $downloadApk$
 * can be reached, and init must run before getApkVer because the Activity is used throughout. The
 * static toShow flag is shared by every instance and gates repeated prompts.
 */
package com.dy.rcp.module.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ApkVerEntity;
import com.dy.rcp.module.broadcast.NotificationBroadcastReceiver;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.notify.NotificationHelper;
import com.dy.sdk.notify.NotifyInfo;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;

import java.io.File;

/**
 * 功能：下载apk安装辅助类
 */
public class DownloadInstallApkHelper
{
    //版本监听接口
    public interface IApkVersion
    {
        //获取版本信息成功
        void onGetApkVersionInfoSuccess(ApkVerEntity entity);

        //获取版本信息失败
        void onGetApkVersionInfoFail(int errCode, String msg);
    }

    public static final int SETTING_REQUEST_CODE = 10086;
    /**
     * Shared by all instances, because getInstance builds a new helper on each call. getApkVer
     * skips the request while this is false, showUpdateDialog clears it, and a finished download
     * sets it back to true.
     */
    private static  boolean toShow;
    private String mType = "1";
    private ApkVerEntity.DataEntity mData;
    private IApkVersion mInterface;
    private Activity mContext;
    private NotificationHelper mHelper;
    private Info mInfo;
    private AlertDialog mDialog;
    /**
     * mOldProgress, mOldTime and mDownloadDialogText together sample download speed for
     * getDownloadDialogText. mOldTime starts at construction time, so the first estimate covers
     * the time since the helper was created.
     */
    private double mOldProgress;
    private long mOldTime = System.currentTimeMillis();
    private String mDownloadDialogText = "";//下载显示的dialog 需要保存上次信息

    static
    {
        toShow = true;
    }

    /**
     * Lets callers turn the version check on or off for every instance at once.
     */
    public static void setToShow(boolean isToShow)
    {
        toShow = isToShow;
    }

    /**
     * Returns a fresh, unconfigured helper each time, not a shared one; init must still be called
     * on it.
     */
    public static DownloadInstallApkHelper getInstance()
    {
        return new DownloadInstallApkHelper();
    }

    public DownloadInstallApkHelper()
    {
    }
    
    /**
     * 功能:初始化
     */
    public DownloadInstallApkHelper init(Activity activity, IApkVersion apkVersion)
    {
        // Resets mType to "1" on each init; it is overwritten by the server's type once a response
        // arrives.
        this.mType = "1";
        this.mContext = activity;
        this.mInterface = apkVersion;
        return this;
    }
    
    /**
     * 功能:获取apk版本信息
     */
    public void getApkVer()
    {
        if (toShow)
        {
            HttpDataGet<ApkVerEntity> dataGet = RcpApiService.getApi().getApkVer();
            // The observer is registered before execute so it is in place when the response comes
            // back.
            dataGet.register(new ObsApkVer());
            dataGet.execute();
        }
    }
    
    /**
     * 功能:判断是否需要更新apk
     */
    private boolean isUpdateApk()
    {
        boolean result = false;
        if (!TextUtils.isEmpty(mData.getVersion()) && !TextUtils.isEmpty(mData.getUrl()))
        {
            // 最新的versionCode
            int targetVersionCode = mData.getTargetVersionCode();
            int versionCode = mData.getVersionCode();
            // 本地versionCode
            int currentVersionCode = getVersionCode();
            // Prompts only when the server's versionCode is above the installed one. Example:
            // server 12, installed 10, target 11 gives 10 < 11, so the type is forced to "2" and
            // true is returned. A target of 0 never forces the type.
            if (versionCode > currentVersionCode)
            {
                if (currentVersionCode < targetVersionCode && targetVersionCode != 0)
                {
                    mData.setType("2");
                }
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 功能:获取当前app版本
     */
    private int getVersionCode()
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = mContext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(
                            mContext.getPackageName(),
                            0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }
    
    /**
     * 功能:显示是否更新 apk dialog
     */
    private void showUpdateDialog()
    {
        // 当前页面销毁以后，不要去执行任何ui操作
        if (mContext.isFinishing())
        {
            return;
        }
        // Returns early for a type "1" update while toShow is still true, so this dialog only
        // appears for type "1" once toShow has been cleared.
        if ("1".equals(mData.getType()) && toShow)
        {
            return;
        }

        // mHelper is created only here, and showDownloadNotification and $downloadApk$ call it, so
        // this method must run before any download message is handled.
        if (mHelper == null)
        {
            mHelper = NotificationHelper.geInstance().init(mContext);
        }
        // Cleared before the dialog is built, so a later getApkVer sends no request until toShow
        // is reset.
        toShow = false;
        String type = mData.getType();
        String title = mData.getTitle();
        String content;
        if (TextUtils.isEmpty(mData.getContent()))
        {
            content = "";
        }
        else
        {
            content = mData.getContent();
        }

        // Turns literal backslash-n sequences in the server text into real line breaks.
        content = content.replace("\\n", "\n");
        View contentView = mContext.getLayoutInflater()
                .inflate(
                        R.layout.rcp_common_dialog_content,
                        null);
        TextView tvContent = (TextView) contentView.findViewById(
                R.id.tvContent);
        tvContent.setText(content);
        // Type "2" gets a single non-cancelable button, so the user cannot dismiss the prompt
        // without updating. Any other type also offers a dismiss button.
        if ("2".equals(type))
        {
            CommonDialog.OneButtonBuilder builder = new CommonDialog.OneButtonBuilder(mContext);
            builder.setTitle(title)
                    .setContentView(contentView)
                    .setCenterButtonText("立即更新")
                    .setIsCanceledOnTouchOutside(false)
                    .setIsCancelable(false)
                    .setIsCenterDismissAfterClick(true)
                    .setCenterClickListener(new OnDialogButtonClickListener()
                    {
                        @Override
                        public void onDialogButtonClick(View view)
                        {
                            // Shows the progress dialog with null info so it starts indeterminate
                            // before the first progress message arrives.
                            showDownloadDialog(null);
                            D.download(mData.getUrl(), "apk_download_2018.4.13");
                        }
                    })
                    .build().show();
        }
        else
        {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(mContext);
            builder.setTitle(title).setContentView(contentView).setRightButtonText(
                    "暂不更新").setLeftButtonText("立即更新").setIsCanceledOnTouchOutside(false).setIsCancelable(
                    false).setIsRightDismissAfterClick(true).setIsLeftDismissAfterClick(
                    true).setLeftClickListener(new OnDialogButtonClickListener()
            {
                @Override
                public void onDialogButtonClick(View view)
                {
                    // The mark string must match the @Mark on $downloadApk$ so progress messages
                    // reach that method.
                    D.download(mData.getUrl(), "apk_download_2018.4.13");
                }
            }).build()
                    .show();
        }
    }
    
    /**
     * 功能:显示下载通知
     */
    public void showDownloadNotification(Info info, int status)
    {
        // Dividing by 1024 twice scales the counts, so 5,242,880 becomes 5.0 and 10,485,760
        // becomes 10.0.
        double length = info.getLength() / 1024.0 / 1024;
        double process = info.getProgress() / 1024.0 / 1024;

        NotifyInfo<ApkVerEntity.DataEntity> notifyInfo = new NotifyInfo<>();
        notifyInfo.setAction("action_notification_del");
        // Id 1000 is the same id that $downloadApk$ cancels when the download finishes or fails.
        notifyInfo.setNotifyId(1000);
        notifyInfo.setMark("mark_download_apk");
        notifyInfo.setData(mData);
        boolean indeterminate = false;
        String text;
        if (status == Info.STATUS_WAIT)
        {
            text = "等待中";
            indeterminate = true;
        }
        else if (status == Info.STATUS_PREPARE)
        {
            text = "准备中";
            indeterminate = true;
        }
        else
        {
            // Passed on as a pattern with two %.2f placeholders. Only the wait and prepare states
            // mark the bar as indeterminate.
            text = "下载进度:%.2fM/%.2fM";
        }
        Notification notification = mHelper.buildProgressNotification(
                R.drawable.icon_book,
                mContext.getString(R.string.rcp_common_downloading),
                process,
                length,
                indeterminate,
                text,
                notifyInfo,
                NotificationBroadcastReceiver.class);
        mHelper.notify(1000, notification);
    }
    
    /**
     * 功能:显示下载对话框
     */
    private void showDownloadDialog(Info info)
    {
        // Only forced (type "2") updates show a dialog, because the user cannot leave that prompt
        // and needs visible progress.
        if ("2".equals(mData.getType()) && null != mContext)
        {
            double max = 0;
            double progress = 0;
            if (null != info)
            {
                max = info.getLength() / 1024.0 / 1024;
                progress = info.getProgress() / 1024.0 / 1024;
            }
            // The dialog is built once and reused. Later calls only swap its content view.
            if (null == mDialog)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                mDialog = builder.create();
                mDialog.getWindow()
                        .setWindowAnimations(com.dy.kxmodule.R.style.KxDialogAnimationDefaultIn);
                mDialog.setCancelable(false);
            }
            if (!mDialog.isShowing())
            {
                mDialog.show();
            }
            // A new view is inflated on every call and replaces the previous content, so the bar
            // and text always match the latest info.
            View view = View.inflate(
                    mContext,
                    R.layout.rcp_download_dialog,
                    null);

            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
            TextView text = (TextView) view.findViewById(R.id.text);
            // The bar works in whole scaled units, because the int cast drops the fraction (2.7
            // becomes 2).
            progressBar.setMax((int) max);
            progressBar.setProgress((int) progress);

            // Both values stay 0 when info is null, which is the state right after the update
            // button is pressed, so the bar spins.
            if (max == 0 && progress == 0)
            {
                progressBar.setIndeterminate(true);
            }
            else
            {
                progressBar.setIndeterminate(false);
            }
            text.setText(getDownloadDialogText(
                    info,
                    progress,
                    max,
                    mDownloadDialogText));
            mDialog.setContentView(view, new LinearLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * 功能:退出下载对话框
     */
    private void dismissDownloadDialog()
    {
        if (null != mDialog)
        {
            mDialog.dismiss();
        }
    }

    /**
     * 功能:获取下载信息文字
     */
    private String getDownloadDialogText(
            Info info,
            double progress,
            double max,
            String result)
    {
        String text;
        // No sizes yet, so a fixed waiting message is shown and the speed sample is not touched.
        if (((max == 0 && progress == 0) || null == info))
        {
            text = "请耐心等待...";
        }
        else
        {
            text = result;
            // Integer division means a new estimate is made at most once per 1000 ms. Between
            // samples the last saved text is reused, so the message does not flicker.
            if ((System.currentTimeMillis() - mOldTime) / 1000 >= 1)
            {
                // Speed in scaled units per second. Example: progress 5 now and 3 before, 2000 ms
                // apart, gives 2 / 2000 * 1000 = 1, and with max 95 the remaining time is 90 s.
                double shenPrecent = (progress - mOldProgress) / (
                        System.currentTimeMillis() - mOldTime) * 1000;
                // With no speed, -1 matches no branch below, so the previous text is kept.
                int remainTime = shenPrecent > 0 ? (int) ((max - progress) / shenPrecent) : -1;
                if (remainTime > 60)
                {
                    // Whole minutes by integer division, so the 90 s example shows 1 minute.
                    text = "剩余" + (remainTime / 60) + "分钟，请耐心等待...";
                }
                else if (remainTime <= 60 && remainTime > 30)
                {
                    text = "剩余1分钟，请耐心等待...";
                }
                else if (remainTime <= 30 && remainTime > 10)
                {
                    text = "剩余30秒，请耐心等待...";
                }
                else if (remainTime <= 10 && remainTime > 8)
                {
                    // Catches 9 and 10 seconds. Values from 1 to 8 fall through to the next
                    // branch, which asks info for its own remaining-time text.
                    text = "剩余10秒，请耐心等待...";
                }
                else if (remainTime <= 10 && remainTime > 0)
                {
                    text = "剩余" + (info.formatRemainingTime()) + "，请耐心等待...";
                }
                else if (remainTime == 0)
                {
                    text = "已完成";
                }
                // The sample is refreshed only when a new estimate is made, so the next speed
                // covers at least one second.
                mOldProgress = progress;
                mOldTime = System.currentTimeMillis();

                //保存上一次计算数据
                mDownloadDialogText = text;
            }
        }
        return text;
    }
    
    /**
     * 功能:安装apk
     * 当SDK>=24时这里使用{@link FileProvider}做一个兼容
     */
    public void installApk()
    {
        // mInfo must already hold the finished download, which $downloadApk$ sets just before
        // calling this.
        File file = new File(mInfo.getLocalPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24)
        {
            // On API 24 and above a content Uri from FileProvider is used, with an authority built
            // from the package name plus a suffix that must match the provider declared for the
            // app. The read grant lets the installer open the file.
            Uri uri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getPackageName() + "_download_path",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            intent.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive");
        }
        else
        {
            // Below API 24 a plain file Uri is used, and NEW_TASK starts the installer in its own
            // task.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
    
    /**
     * 功能:下载apk携带的消息
     */
    @Mark("apk_download_2018.4.13")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $downloadApk$(Info info)
    {
        int status = info.getStatus();
        switch (status)
        {
            // On success the notification is removed, the dialog gets a final update and is
            // closed, and the installer starts. Then toShow is reset so the next getApkVer checks
            // again.
            case Info.STATUS_SUCCESS:
                CToastUtil.toastShort(
                        mContext,
                        "下载完毕");
                mHelper.cancel(1000);
                showDownloadDialog(info);
                dismissDownloadDialog();
                mInfo = info;
                installApk();
                toShow = true;
                break;
            // Status 1002 is handled the same way as an error: the notification and dialog are
            // cleared and a network message is shown.
            case 1002:
            case Info.STATUS_ERROR:
                mHelper.cancel(1000);
                dismissDownloadDialog();
                CToastUtil.toastShort(
                        mContext,
                        mContext.getString(R.string.rcp_common_network_anomaly));
                break;
            case Info.STATUS_PREPARE:
                showDownloadNotification(
                        info,
                        Info.STATUS_PREPARE);
                break;
            case Info.STATUS_WAIT:
                showDownloadNotification(
                        info,
                        Info.STATUS_WAIT);
                break;
            // Only the loading state updates the dialog. Wait and prepare update just the
            // notification.
            case Info.STATUS_LOADING:
                showDownloadNotification(
                        info,
                        Info.STATUS_LOADING);
                showDownloadDialog(info);
                break;
            default:
                break;
        }
    }

    /**
     * 功能:绑定
     */
    public void bind()
    {
        // Registers this instance with HandleMsg so marked methods such as $downloadApk$ can
        // receive download messages. Pair it with unbind().
        HandleMsg.bind(this);
    }

    /**
     * 功能:取消绑定
     */
    public void unbind()
    {
        // Call this when the Activity goes away, so messages stop reaching a helper that holds it.
        HandleMsg.unbind(this);
    }

    //获取Apk最新版本
   class ObsApkVer extends ObserverAdapter<ApkVerEntity> {
        @Override
        public void onNext(ApkVerEntity entity) {
            super.onNext(entity);
            // A null entity or null data is ignored entirely, and no callback is made.
            if (entity != null && entity.getData() != null) {
                mData = entity.getData();
                mType = mData.getType();
                // The callback below runs whether or not an update prompt was shown.
                boolean updateApk = isUpdateApk();
                if (updateApk) {
                    showUpdateDialog();
                }
                if (mInterface != null) {
                    mInterface.onGetApkVersionInfoSuccess(entity);
                }
            }
        }

       @Override
       public void onError(int errCode, String msg) {
           super.onError(errCode, msg);
           // Errors skip the dialog and are only forwarded to the listener, if one was given in
           // init.
           if (mInterface != null) {
               mInterface.onGetApkVersionInfoFail(errCode, msg);
           }
       }
   }
}
