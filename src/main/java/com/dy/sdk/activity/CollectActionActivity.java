package com.dy.sdk.activity;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sso.util.Dysso;

/**
 * 记录用户行为的 Activity 基类：每次从 onResume 到 onPause 停留的时间记作一条 ActionRecord
 * （key 为页面类名），交给 CollectActionTool 保存，之后由 UploadLearnData 上传。
 * A layout with a Toolbar of id toolBar (e.g. inside a KxToolbar) gets it as the action bar (KxBaseActivity).
 * Also offers the runtime permission helpers its screens use: checkPermissions, requestPermission and
 * the permissionSuccess / permissionFail callbacks.
 */
public class CollectActionActivity extends KxBaseActivity {

    private long mResumeTime;

    @Override
    protected void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordStay(this, mResumeTime);
        mResumeTime = 0;
    }

    /**
     * Saves the stay since resumeTime under the page's class name; nothing is saved without a start
     * time or for a stay of 0 ms.
     */
    static void recordStay(Object page, long resumeTime) {
        if (resumeTime <= 0) {
            return;
        }
        long cost = System.currentTimeMillis() - resumeTime;
        if (cost <= 0) {
            return;
        }
        CollectActionTool.add(new ActionRecord(page.getClass().getName(), CConfigUtil.getRcpHost(), Dysso.getUid(), cost));
    }

    /**
     * true when every permission is granted
     */
    public boolean checkPermissions(String[] permissions) {
        return checkPermissions(this, permissions);
    }

    static boolean checkPermissions(android.content.Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isAllGranted(grantResults)) {
            permissionSuccess(requestCode);
        } else {
            permissionFail(requestCode);
        }
    }

    static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请成功
     */
    protected void permissionSuccess(int requestCode) {
        android.util.Log.d(getClass().getSimpleName(), "permission granted, requestCode " + requestCode);
    }

    /**
     * 权限申请失败
     */
    protected void permissionFail(int requestCode) {
        android.util.Log.d(getClass().getSimpleName(), "permission denied, requestCode " + requestCode);
    }
}
