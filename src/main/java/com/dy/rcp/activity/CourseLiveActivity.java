/*
 * Plays one live session. The intent from getLiveIntent must carry a live id, or the screen closes
 * at once. Otherwise the layout is shown and the stream address is fetched. play then either
 * starts the VideoView or, through showNoStream, swaps it for the status text. A failed request
 * and a playback error both end in showNoStream, and onDestroy stops playback.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 课程直播间：标题为直播主题；按直播id向课程服务取这场直播的流地址，用 VideoView 播放，
 * 没有流地址或播放出错时提示当前没有直播画面
 */
public class CourseLiveActivity extends BaseActivity {
    private static final String VALUE_COURSE_ID = "courseId";
    private static final String VALUE_LIVE_ID = "liveId";
    private static final String VALUE_SUBJECT_NAME = "subjectName";

    private VideoView mVideoView;
    private TextView mTvStatus;

    /**
     * @param courseId    直播所属课程id，可为空（如即时消息里的直播通知）
     * @param liveId      直播id
     * @param subjectName 直播主题，作标题
     */
    public static Intent getLiveIntent(Context context, String courseId, String liveId, String subjectName) {
        Intent intent = new Intent(context, CourseLiveActivity.class);
        intent.putExtra(VALUE_COURSE_ID, courseId);
        intent.putExtra(VALUE_LIVE_ID, liveId);
        intent.putExtra(VALUE_SUBJECT_NAME, subjectName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a screen with no live id finishes without
        // inflating anything.
        if (TextUtils.isEmpty(getIntent().getStringExtra(VALUE_LIVE_ID))) {
            finish();
            return;
        }
        setContentView(R.layout.rcpfinish_activity_course_live);
        String subject = getIntent().getStringExtra(VALUE_SUBJECT_NAME);
        ((KxToolbar) findViewById(R.id.toolbar)).setTitle(TextUtils.isEmpty(subject) ? getString(R.string.rcpfinish_live_title) : subject);
        mVideoView = (VideoView) findViewById(R.id.rcpfinish_vv_live);
        mTvStatus = (TextView) findViewById(R.id.rcpfinish_tv_live_status);
        loadStream(getIntent().getStringExtra(VALUE_LIVE_ID));
    }

    /**
     * 直播的流地址：课程服务 pub/api/loadLive 按直播id答出的 url
     */
    private void loadStream(String liveId) {
        // The token is read from Dysso when the request is made. The live id is joined into the
        // query as given.
        H.doGet(Config.getCourseAddr() + "pub/api/loadLive?id=" + liveId + "&token=" + Dysso.getToken(), new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                // For example, {"data":{}} gives an empty url through optString, and a body with
                // no "data" gives a null live. Both cases pass null to play.
                JSONObject live = new JSONObject(data).optJSONObject("data");
                String url = live == null ? "" : live.optString("url");
                play(TextUtils.isEmpty(url) ? null : Uri.parse(url));
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                // A failed request shows the same no-stream text as a missing url.
                play(null);
            }
        });
    }

    private void play(Uri stream) {
        if (stream == null) {
            showNoStream();
            return;
        }
        // The controller and error listener are set before setVideoURI, so an error raised while
        // the stream opens is already handled.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showNoStream();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        mVideoView.setVideoURI(stream);
        mVideoView.start();
    }

    private void showNoStream() {
        mVideoView.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // mVideoView is null when onCreate returned early for a missing live id.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
