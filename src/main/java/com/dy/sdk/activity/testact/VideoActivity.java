/*
 * Test hub for the SDK's CVideoView player and CDownLoad downloader, with buttons that open the
 * web, Crosswalk, download and SQL test screens. The public click handlers play one of three
 * videos and record which one in clickNumber, so onPause can pass a different second flag to pause
 * for the third video. onConfigurationChanged makes the player fill the screen and hides the three
 * buttons in landscape; in portrait it restores a 300dp-high player and shows the buttons again.
 * Each download handler builds a path under external storage and starts a new CDownLoad.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dy.sdk.R;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.CDownLoadActivity;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.CVideoView;

import java.io.File;

public class VideoActivity extends Activity {

    private CVideoView videoView;
    private Button btnOne, btnTwo, btnThree;

    private String testVideo = "http://f01.v1.cn/group2/M00/01/62/ChQB0FWBQ3SAU8dNJsBOwWrZwRc350-m.mp4";

    /**
     * Remote package URLs used by the download handlers below.
     */
    private String dev_dev = "http://pb.dev.example/rcpa/dev/app-dev-release.apk";
    private String dev_chk = "http://pb.dev.example/rcpa/dev/app-chk-release.apk";
    private String chk_dev = "http://pb.dev.example/rcpa/chk/app-dev-release.apk";
    private String chk_chk = "http://pb.dev.example/rcpa/chk/app-chk-release.apk";


    /**
     * Build.CPU_ABI is read once, when the field is initialized, so the path segment is the
     * device's primary ABI, for example armeabi-v7a.
     */
    private String zipPath1 = "http://pb.dev.example/" + Build.CPU_ABI + "/libxwalkcore.zip";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = (CVideoView) findViewById(R.id.video_view);
        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        btnThree = (Button) findViewById(R.id.btn_three);

    }

    /**
     * Runs only if the activity declares orientation in configChanges; otherwise the activity is
     * recreated on rotation instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from getResources() rather than from newConfig. An undefined
        // orientation matches neither branch and leaves the layout unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(lp);

            btnOne.setVisibility(View.GONE);
            btnTwo.setVisibility(View.GONE);
            btnThree.setVisibility(View.GONE);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = CTools.dip2px(this, 300.0F);
            videoView.setLayoutParams(lp);

            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Stays 0 until a video button is clicked; only the value 3 changes how onPause pauses.
     */
    private int clickNumber;

    public void clickVideoOne(View view) {
        clickNumber = 1;
        videoView.setVisibility(View.VISIBLE);
        videoView.play(testVideo);
        videoView.setCompleteListener(new ObserverTree.VideoCompleteListener() {
            @Override
            public void videoComplete() {
                CToastUtil.toastLong(VideoActivity.this, "播放完成-Activity可实现");
            }

            @Override
            public void videoError() {
                CToastUtil.toastLong(VideoActivity.this, "视频播放失败，请稍后再试");
            }
        });
    }

    /**
     * Unlike the other two handlers, this one neither makes the player visible nor sets a
     * listener, so it keeps whatever the earlier clicks set.
     */
    public void clickVideoTwo(View view) {
        clickNumber = 2;
        videoView.play("http://203.0.113.10:19503/AF5B27DDB47D3968F3014FFDFCCA25D8.mp4");
    }

    public void clickVideoThree(View view) {
        clickNumber = 3;
        videoView.setVisibility(View.VISIBLE);
        videoView.play("http://203.0.113.10:19503/10E9873AB09E06E15E68F662032F3F01.mp4", 0, false, false);
    }

    public void goCWebView(View view) {
        Intent intent = new Intent(this, CWebViewActivity.class);
        startActivity(intent);
    }

    public void goCrossWalkNoDown(View view) {
        Intent intent = new Intent(this, NoDownCrossWalkActivity.class);
        startActivity(intent);
    }

    public void goCrossWalk(View view) {
        Intent intent = new Intent(this, CrossWalkActivity.class);
        startActivity(intent);
    }

    public void goXWalk(View view) {
        Intent intent = new Intent(this, Web_XWalkActivity.class);
        startActivity(intent);
    }

    public void startDownload1(View view) {
        // zipUrl holds the local destination path (the external storage root plus a file name),
        // while downUrl is the remote source.
        String zipUrl = Environment.getExternalStorageDirectory().getPath() + File.separator + "libx43xx.zip";
        String downUrl = zipPath1;

        CDownLoad downLoad = new CDownLoad(this);
        // Every handler that passes an id uses the same one. startDownload2 and startDownload7
        // fetch the same dev_dev source into different local files.
        downLoad.downLoad("-123456", downUrl, zipUrl, "dev_dev");
    }

    public void startDownload2(View view) {
        String zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "1kuxiao_dev_dev.apk";

        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", dev_dev, zipPath, "dev_dev");
    }

    public void startDownload3(View view) {
        String localPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "2kuxiao_dev_chk.apk";
        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", dev_chk, localPath, "dev_chk");
    }

    public void startDownload4(View view) {
        // Same source and tag as startDownload3, written to a different local file.
        String localPath2 = Environment.getExternalStorageDirectory().getPath() + File.separator + "2kuxiao_dev_chk2.apk";
        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", dev_chk, localPath2, "dev_chk");
    }

    public void startDownload5(View view) {
        String zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "3kuxiao_chk_dev.apk";
        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", chk_dev, zipPath, "chk_dev");
    }

    public void startDownload6(View view) {
        String zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "3kuxiao_chk_chk.apk";
        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", chk_chk, zipPath, "chk_chk");
    }

    public void startDownload7(View view) {
        String zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "4kuxiao_dev_dev.apk";
        CDownLoad down = new CDownLoad(this);
        down.downLoad("-123456", dev_dev, zipPath, "dev_dev");
    }

    public void startDownload8(View view) {
        String zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "4kuxiao_chk_dev.apk";
        CDownLoad down = new CDownLoad(this);
        // Uses the two-argument overload, which passes only the source URL and the local path.
        down.downLoad(chk_dev,zipPath);
    }

    public void startDownload9(View view) {
    }

    public void goDownloadActivity(View view){
        Intent intent  = new Intent(this,CDownLoadActivity.class);
        startActivity(intent);
    }

    public void goTestSqlActivity(View view){
        Intent intent = new Intent(this,TestSqlActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Before any video click, clickNumber is 0, so the else branch runs.
        if (clickNumber == 3) {
            videoView.pause(true, true);
        } else {
            videoView.pause(true, false);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the player before teardown; it is called even if no video was ever played.
        videoView.stop();
        super.onDestroy();
    }


}
