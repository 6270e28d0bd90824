/*
 * Opens a course link in a Crosswalk-backed XWebLayout and lets the page call back into native
 * code. Launch data goes into the intent through the static getIntent and is read back by
 * initDatas during onCreate. The URL is loaded only when the layout reports readiness through
 * onInitWebComplete, which also installs MyCrossWalkClient and registers JsInterface under the
 * name NativeJsInterface. The client shares loadingDialog and the isHasLoadComplete flag with the
 * activity, and lifecycle, result and new-intent callbacks are forwarded to the layout whenever it
 * exists.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xwalk.core.JavascriptInterface;

public class CourseNewLinkActivity extends BaseActivity implements XWebLayout.InitWebComplete {
    private static final Logger L = LoggerFactory.getLogger(CourseNewLinkActivity.class);

    private XWebLayout xWebLayout;
    private LoadingDialog loadingDialog;
    private MyCrossWalkClient crossWalkClient;//crosswalk client

    private String courseLinkUrl;
    private String courseId;
    private String courseName;
    private String authorId;
    /**
     * Read with a default of 0 when the extra is absent.
     */
    private int pageNumber;
    private boolean hasPurchased;//是否已购买
    /**
     * Set by MyCrossWalkClient once a page finishes loading; from then on onBackPressed passes the
     * back key to the page instead of closing.
     */
    private boolean isHasLoadComplete;



    /**
     * @param courseLinkUrl 链接地址
     */
    public static Intent getIntent(Activity activity, String courseId, String courseName, String courseLinkUrl,int pageNumber, String authorId, boolean hasPurchased) {
        // The bundle keys here must match those read in initDatas; the author id travels under the
        // key courseAuthorId.
        Intent intent = new Intent(activity, CourseNewLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("LinkUrl", courseLinkUrl);
        bundle.putString("courseId", courseId);
        bundle.putString("courseName", courseName);
        bundle.putInt("pageNumber", pageNumber);
        bundle.putString("courseAuthorId", authorId);
        bundle.putBoolean("hasPurchased", hasPurchased);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static flag, so it applies to every XWebLayout built afterwards and is overwritten by
        // any other activity that assigns it; it is set before super.onCreate and before the
        // layout is inflated.
        XWebLayout.isMustDownCrossWalk = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_new_animation);
        // The dialog exists before the web layout can report readiness, so onLoadStarted finds it
        // non-null for the first load.
        initLoadDialog();
        initDatas();
        xWebLayout = (XWebLayout) findViewById(R.id.course_xwalkview);
        xWebLayout.setInitCompleteListener(this);
    }

    @Override
    protected void setStatusBar() {
    }

    private void initDatas() {
        // getExtras() is dereferenced directly, so starting this activity without extras throws;
        // the static getIntent always attaches a bundle.
        courseLinkUrl = getIntent().getExtras().getString("LinkUrl");
        courseId = getIntent().getExtras().getString("courseId");
        courseName = getIntent().getExtras().getString("courseName");
        pageNumber = getIntent().getExtras().getInt("pageNumber", 0);
        authorId = getIntent().getExtras().getString("courseAuthorId");
        hasPurchased = getIntent().getExtras().getBoolean("hasPurchased");
    }

    @Override
    public void onInitWebComplete() {
        // Any exception thrown while loading or wiring the client shows a long toast and closes
        // the activity.
        try {
            //crosswalk load URL
            xWebLayout.load(courseLinkUrl, null);
            //crosswalk client
            crossWalkClient = new MyCrossWalkClient();
            xWebLayout.setXWebLayoutClient(crossWalkClient);
            xWebLayout.addJSInterface(new CourseNewLinkActivity.JsInterface(), "NativeJsInterface");
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.toastLong("未找到链接地址");
            finish();
        }
    }


    private void initLoadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "数据加载中,请稍等...");
        }
    }

    private void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Nulling the field means onLoadStarted never shows a dialog again, so only the first
            // page load gets an indicator; a dialog that was never shown is kept.
            loadingDialog = null;
        }
    }

    /**
     * 重写生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (xWebLayout != null) {
            xWebLayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (xWebLayout != null) {
            xWebLayout.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xWebLayout != null) {
            xWebLayout.onDestroy();
        }
        dismissLoadDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (xWebLayout != null) {
            xWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (xWebLayout != null) {
            xWebLayout.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (isHasLoadComplete) {
            // After a load has completed, back calls the page's onBackKeyDown function and leaves
            // the activity open; the page can close it through JsInterface.finish.
            xWebLayout.load("javascript:onBackKeyDown()", null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 定制的crosswalk client
     */
    private class MyCrossWalkClient extends XWebLayout.XWebLayoutClient {

        public MyCrossWalkClient() {
            super();
        }

        @Override
        public void onLoadFinished(View view, String url) {
            super.onLoadFinished(view, url);
            Log.e("TAG", "onLoadFinished");
            dismissLoadDialog();
            // Set after each finished load and never reset, so it stays true for all later
            // navigations.
            isHasLoadComplete = true;
        }

        @Override
        public void onLoadStarted(View view, String url) {
            super.onLoadStarted(view, url);
            // The null check covers the time after dismissLoadDialog has cleared the field; the
            // showing check avoids a second show when loads overlap.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);

        }
    }

    /**
     * webview js 与本地交互.
     */
    private class JsInterface {

        @JavascriptInterface
        public void finish() {
            // Qualified with the outer instance because an unqualified finish() here would resolve
            // to this method itself.
            CourseNewLinkActivity.this.finish();
        }

        @JavascriptInterface
        public void goCourseDynamic(){
            // Shows a short toast through H.CTX and does not navigate.
            CToastUtil.toastShort(H.CTX, "正在研发中");
        }


    }
}
