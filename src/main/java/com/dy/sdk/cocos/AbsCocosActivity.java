/*
 * Base activity for Cocos2d-x screens. onCreate copies four intent extras into static fields. The
 * static methods then read those fields, mainly GetKey, which maps a keyword to one of them.
 * cocosContext holds the live instance so finishAct can close it, and onDestroy clears it.
 * initCocosEv postpones initCocos2dx while the activity is paused; the next onResume runs it.
 */
package com.dy.sdk.cocos;

import android.os.Bundle;
import android.util.Log;

import com.dy.sdk.view.dialog.LoadProgressDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract   class AbsCocosActivity extends Cocos2dxActivity {

    /**
     * These static fields are shared by all instances, so each onCreate overwrites the values set
     * by the previous one.
     */
    protected static String COURSEID;//课程id
    protected static String EXPERIMENTID;//实验资源id
    protected boolean isOnPause = false;
    protected boolean isNeedInit = false;
    protected static LoadProgressDialog loadingDialog;
    protected static boolean isShowExpSuccess = false;
    protected static AbsCocosActivity cocosContext = null;

    protected static String COMMONFOLDER;
    protected static String EXPFOLDER;

    public static String IS_TEST_AIKEXUE = "NO";

    /**
     * "GAMEKEY" returns EXPERIMENTID, "COMMONPATH" returns COMMONFOLDER, "EXPPATH" returns
     * EXPFOLDER; any other word returns "".
     */
    public static  String GetKey(String keyWord ){
        String keyStr = "";
        switch (keyWord) {
            case "GAMEKEY":
                keyStr = EXPERIMENTID;
                Log.e("GAMEKEY", EXPERIMENTID);
                break;
            case "COMMONPATH":
                keyStr = COMMONFOLDER;
                Log.e("COMMONPATH", COMMONFOLDER);
                break;
            case "EXPPATH":
                keyStr = EXPFOLDER;
                Log.e("EXPPATH", EXPFOLDER);
                break;
            default:
                break;
        }
        return keyStr;
    }
    //获取当前实验的标识信息
    public static  String GetKey( ){
        return "rsxz";
    }
    /**
     * 是否爱科学测试
     * @param isTest
     */
    public static  void setIsTestAikexue(String isTest ){
        IS_TEST_AIKEXUE = isTest;
    }

    /**
     * Side effect: isShowExpSuccess becomes true and stays true until the next onCreate resets it.
     */
    public static  String Testing( ){
        isShowExpSuccess = true;
        return IS_TEST_AIKEXUE;
    }

    public static boolean isShowExpSuccess(){
        return isShowExpSuccess;
    }

    /**
     * Replaces the folders that onCreate read from the intent, which changes what GetKey returns.
     */
    protected void setCommon_ExpPath(String commonPath , String expPath ){
        AbsCocosActivity.COMMONFOLDER = commonPath;
        AbsCocosActivity.EXPFOLDER = expPath;
    }

    public static  void cancelLoading(){
        if(loadingDialog != null) {
            // The field is cleared only when the dialog was showing.
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    public static void finishAct( ){
        cocosContext.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowExpSuccess = false;
        cocosContext = this;
        COURSEID = getIntent().getStringExtra("CourseId");
        EXPERIMENTID = getIntent().getStringExtra("ExperimentId");
        COMMONFOLDER = getIntent().getStringExtra("CommonFolder");
        EXPFOLDER = getIntent().getStringExtra("ExpFolder");
    }

    protected void initCocosEv( ){
        if (isOnPause) {
            isNeedInit = true;
        } else {
            initCocos2dx();
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // 创建view, 显示游戏的渲染等
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Red/green/blue 5-6-5 bits, no alpha, 16-bit depth and 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        if (isNeedInit) {
            initCocos2dx();
            // Cleared after the run so later resumes do not initialise again.
            isNeedInit = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of calling super.onBackPressed.
        finish();
    }


    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both statics are dropped so they stop pointing at this destroyed activity.
        sContext = null;
        cocosContext = null;
    }
}
