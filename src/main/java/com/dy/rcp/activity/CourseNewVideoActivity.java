/*
 * Plays a video URL in a Crosswalk-backed XWebLayout beneath a title bar. The static getIntent
 * overloads pack the URL and an optional title, and onCreate reads them, binds views and click
 * handling, and creates the loading dialog. The URL is loaded only when the layout reports
 * readiness through onInitWebComplete, which also installs MyCrossWalkClient to show and dismiss
 * that dialog around page loads. Back first walks the page history, the title bar hides in
 * landscape, and lifecycle, result and new-intent callbacks are forwarded to the layout.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.listener.MyWebChromeClient;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.view.dialog.LoadingDialog;

public class CourseNewVideoActivity extends BaseActivity implements View.OnClickListener, XWebLayout.InitWebComplete{


    private LinearLayout lin_net_video;
    private RelativeLayout rel_common_top;
    private TextView tv_bar_title;
    private ImageView iv_back;

    /* webview */

    private XWebLayout wv_video;
    private LoadingDialog loadingDialog;
    private MyCrossWalkClient crossWalkClient;//crosswalk client
    private MyWebChromeClient myWebChromeClient;
    private String videoUrl;
    private String title;


    /**
     * Without a title extra, initData substitutes an empty string for the bar text.
     */
    public static Intent getIntent(Context ctx, String videoUrl){
        Intent intent = new Intent(ctx, CourseNewVideoActivity.class);
        intent.putExtra("VideoUrl", videoUrl);
        return intent;
    }

    public static Intent getIntent(Context ctx, String videoUrl, String title){
        Intent intent = new Intent(ctx, CourseNewVideoActivity.class);
        intent.putExtra("VideoUrl", videoUrl);
        intent.putExtra("Title", title);
        return intent;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than from newConfig; only
        // landscape and portrait change the bar, and any other value leaves it as it was.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            rel_common_top.setVisibility(View.GONE);

        }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            rel_common_top.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static, so it overrides whatever another activity set for later XWebLayout instances; it
        // is assigned before the layout is inflated.
        XWebLayout.isMustDownCrossWalk = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_new_video);
        // initData may call finish(), but onCreate still runs the remaining steps, so views,
        // listeners and the dialog are set up either way.
        initData();
        initViews();
        bindEvent();
        initLoadDialog();
    }

    private void initData(){
        videoUrl = getIntent().getStringExtra("VideoUrl");
        title = getIntent().getStringExtra("Title");
        if(title==null){
            title = "";
        }
        // Only an empty string ends the activity here; a null URL passes this check and is handed
        // to wv_video.load in onInitWebComplete.
        if(videoUrl!=null && "".equals(videoUrl)){
            ToastUtil.toastLong("链接不存在");
            finish();
        }
    }

    private void initViews(){
        lin_net_video = (LinearLayout) findViewById(R.id.lin_net_video);
        rel_common_top = (RelativeLayout) findViewById(R.id.rel_common_top_function_group);
        tv_bar_title = (TextView) findViewById(R.id.tittleBarText);
        iv_back = (ImageView) findViewById(R.id.backImg);
        wv_video = (XWebLayout) findViewById(R.id.wv_video);


        iv_back.setVisibility(View.VISIBLE);

        // The URL is loaded from onInitWebComplete rather than here, so nothing loads until the
        // layout reports it is ready.
        wv_video.setInitCompleteListener(this);
        tv_bar_title.setText(title);


    }

    @Override
    public void onInitWebComplete() {
        try {
            wv_video.load(videoUrl, null);
            crossWalkClient = new MyCrossWalkClient();
            wv_video.setXWebLayoutClient(crossWalkClient);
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
            // After this the field stays null, so onLoadStarted shows no dialog for later page
            // loads in the same activity.
            loadingDialog = null;
        }
    }


    /**
     * 重写生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(wv_video != null){
            wv_video.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wv_video != null){
            wv_video.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wv_video != null){
            wv_video.onDestroy();
        }
        dismissLoadDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(wv_video != null){
            wv_video.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(wv_video != null){
            wv_video.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and closes the activity only when there is no history
        // left. The back event is consumed here and not passed to super.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if (wv_video != null && wv_video.canGoBack()) {
                wv_video.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }





    private void bindEvent() {
        iv_back.setOnClickListener(this);
        // lin_net_video is also routed to onClick, but onClick acts only on the back image id, so
        // its clicks change nothing.
        lin_net_video.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImg) {
            finish();
        }
    }


    /**
     * 定制的crosswalk client
     */
    private class MyCrossWalkClient extends XWebLayout.XWebLayoutClient{

        public MyCrossWalkClient() {
            super();
        }

        @Override
        public void onLoadFinished(View view, String url) {
            super.onLoadFinished(view, url);
            Log.e("TAG", "onLoadFinished");
            // No load-complete flag is kept here, because back handling in onKeyDown relies on
            // canGoBack instead.
            dismissLoadDialog();
        }

        @Override
        public void onLoadStarted(View view, String url) {
            super.onLoadStarted(view, url);
            // The null check covers the time after dismissLoadDialog has cleared the field; the
            // showing check avoids a second show.
            if(loadingDialog !=null&&!loadingDialog.isShowing()){
                loadingDialog.show();
            }

        }


        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);

        }
    }


}
