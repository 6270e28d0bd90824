/*
 * Hosts a Crosswalk-backed web layout alongside two native video players so a page and a video can
 * share the screen. onCreate sets the static download flag, inflates the layout and registers this
 * activity as the init listener. Only when onInitWebComplete fires does it lower the web surface,
 * load the course page, attach the client that shows and hides the loading dialog, and expose a
 * JavaScript bridge. setXWalkTop pushes the web surface's z-order down so the CVideoView surface
 * can draw above it. The loading dialog is created once in onCreate and is dismissed and nulled
 * when a load finishes or the activity is destroyed.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dy.sdk.R;
import com.dy.sdk.crosswalk.CrossWalkUtil;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.download.CDownLoadActivity;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.CVideoView;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class CrossWalkActivity extends Activity implements XWebLayout.InitWebComplete{

    private XWebLayout xWebLayout;
    /**
     * Created in onInitWebComplete, so it stays null until the layout reports it is ready.
     */
    private MyCrossWalkClient crossWalkClient;
    /**
     * Becomes null after dismissLoadDialog, and initLoadDialog runs only in onCreate, so once the
     * first page finishes loading, later loads show no dialog.
     */
    private LoadingDialog loadingDialog;
    private CVideoView cVideoSurface;
    private VideoView video_view;

    private String url = "http://esp.example/demo";
    private String learnUrl = "http://rcp.dev.example/courseContent.html?cid=41860&token=YOUR_TOKEN";
    private String testVideo = "http://f01.v1.cn/group2/M00/01/62/ChQB0FWBQ3SAU8dNJsBOwWrZwRc350-m.mp4";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //必须在setContentView之前设置
        XWebLayout.isMustDownCrossWalk = true;
        setContentView(R.layout.activity_cross_walk);

        initLoadDialog();

        xWebLayout = (XWebLayout) findViewById(R.id.xwalk);
        // The layout calls onInitWebComplete when its web view is ready; all loading and bridge
        // setup waits for that callback.
        xWebLayout.setInitCompleteListener(this);

        cVideoSurface = (CVideoView)findViewById(R.id.cvideoView);
        video_view = (VideoView)findViewById(R.id.video_view);
    }

    /**
     * Walks each direct child of the XWalkView two levels down (child, then its first child, then
     * that one's first child) looking for a SurfaceView, and sets that surface's z-order and a
     * translucent format. It assumes each child and each child's first child are ViewGroups. If
     * getInstance returns anything other than an XWalkView, nothing changes.
     */
    private void setXWalkTop(boolean isTop){
        View xwalkView = this.xWebLayout.getInstance();
        if(xwalkView instanceof XWalkView){
            ((XWalkView) xwalkView).setZOrderOnTop(isTop);
            int count = ((XWalkView) xwalkView).getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup groupOne = (ViewGroup) ((XWalkView) xwalkView).getChildAt(i);
                ViewGroup groupTwo = (ViewGroup) groupOne.getChildAt(0);
                View view = groupTwo.getChildAt(0);
                if (view instanceof SurfaceView) {
                    SurfaceView xwalkSurfaceView = (SurfaceView) view;
                    xwalkSurfaceView.setZOrderOnTop(isTop);
                    // Media-overlay is set to true whether isTop is true or false.
                    xwalkSurfaceView.setZOrderMediaOverlay(true);
                    xwalkSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);// 设置画布  背景透明
                }
            }
        }
    }

    public void showSurfaceView(View view){
        // Lowers the web surface first, so the video surface, which is marked top below, draws
        // above the page.
        setXWalkTop(false);

        cVideoSurface.setVisibility(View.VISIBLE);
        cVideoSurface.setSurfaceTop(true);//要显示的视频设置该值为true，视频就会在xwalkView上面显示
        cVideoSurface.play(testVideo);
        cVideoSurface.setCompleteListener(new ObserverTree.VideoCompleteListener() {
            @Override
            public void videoComplete() {
                CToastUtil.toastLong(CrossWalkActivity.this, "播放完成-Activity可实现");
            }

            @Override
            public void videoError() {
                CToastUtil.toastLong(CrossWalkActivity.this, "视频播放失败，请稍后再试");
            }
        });
    }

    public void showVideoView(View view) {
        video_view.setVisibility(View.VISIBLE);
        MediaController mc = new MediaController(this);
        video_view.setMediaController(mc);
        video_view.setVideoURI(Uri.parse(testVideo));
        video_view.start();
        video_view.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.xWebLayout.onResume();
    }

    @Override
    protected void onPause() {
        this.cVideoSurface.pause(true,false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away; the cookie for url is cleared afterwards.
        dismissLoadDialog();
        super.onDestroy();
        CrossWalkUtil.clearXWalkCookie(url);
    }

    @Override
    public void onInitWebComplete() {
        // Everything that needs the web view (z-order, page load, client, JS bridge) is done from
        // this callback rather than from onCreate.
        setXWalkTop(false);
        Log.e("CrossWalkActivity","onInitComplete");
        this.xWebLayout.load(learnUrl, null);
        crossWalkClient = new MyCrossWalkClient();
        this.xWebLayout.setXWebLayoutClient(crossWalkClient);
        // Page script reaches JsInterface through the name NativeJsInterface, and only methods
        // annotated with @JavascriptInterface are exposed.
        this.xWebLayout.addJSInterface(new JsInterface(), "NativeJsInterface");
    }

    /**
     * Only creates the dialog; showing it is left to onLoadStarted.
     */
    private void initLoadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "数据加载中,请稍等...");
        }
    }

    private void dismissLoadDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Methods called from page script: finish closes this activity, and goCourseDynamic opens the
     * download screen with fixed course extras.
     */
    private class JsInterface {

        @JavascriptInterface
        public void finish() {
            CrossWalkActivity.this.finish();
        }

        @JavascriptInterface
        public void goCourseDynamic() {
            Bundle b = new Bundle();
            b.putInt("courseId", 0);
            b.putString("courseName", "xxx");
            b.putInt("pageNumber", 0);
            b.putInt("courseAuthorId", 2312);
            b.putBoolean("hasPurchased", true);
            Intent intent = new Intent(CrossWalkActivity.this, CDownLoadActivity.class);
            intent.putExtras(b);
            CrossWalkActivity.this.startActivity(intent);
        }
    }

    /**
     * Ties page loading to the dialog: a start shows it if it still exists and is not already
     * showing, and a finish dismisses it and discards it.
     */
    private class MyCrossWalkClient extends XWebLayout.XWebLayoutClient{

        public MyCrossWalkClient(){

        }

        @Override
        public void onLoadFinished(View view, String url) {
            super.onLoadFinished(view, url);
            Log.e("TAG","onLoadFinished");
            dismissLoadDialog();
        }

        @Override
        public void onLoadStarted(View view, String url) {
            super.onLoadStarted(view, url);
            Log.e("TAG","onLoadStarted");
            // The null check matters after the first onLoadFinished, which clears the field.
            if(loadingDialog!=null&&!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);
        }
    }
}
