/*
 * Full-screen activity that plays one video, from a path or URL in its start intent, with a
 * MediaController for the user. onCreate builds the views in code and starts playback. onPause
 * records the position and pauses, onResume seeks back to it, and onDestroy stops playback. An
 * empty path or any playback error shows a short toast and closes the activity.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dy.sdk.utils.CToastUtil;

import java.io.File;

/**
 * 内置播放器：播放本地（或网络）视频，带播放控制条；播放出错时提示并关闭。
 */
public class CPlayVideoActivity extends CollectActionActivity {

    /**
     * Extra keys shared by getStartIntent and onCreate. A null name shows an empty title.
     */
    private static final String VALUE_PATH = "path";
    private static final String VALUE_NAME = "name";

    private VideoView mVideoView;
    private int mPosition;

    public static Intent getStartIntent(Activity activity, String path, String name) {
        Intent intent = new Intent(activity, CPlayVideoActivity.class);
        intent.putExtra(VALUE_PATH, path);
        intent.putExtra(VALUE_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(VALUE_PATH);
        String name = getIntent().getStringExtra(VALUE_NAME);
        setTitle(name == null ? "" : name);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A black background behind a video view centred with wrap_content height, so the bands
        // around the picture stay black.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(mVideoView, lp);
        // The content view is set before the path check, so the activity has a screen even when it
        // finishes at once.
        setContentView(root);

        if (TextUtils.isEmpty(path)) {
            CToastUtil.toastShort(this, "视频地址为空");
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own; the
        // toast and finish take its place.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CToastUtil.toastShort(CPlayVideoActivity.this, "视频无法播放");
                finish();
                return true;
            }
        });
        // An existing local file plays through a file URI. Anything else is parsed as a URI, for
        // example a network URL.
        File file = new File(path);
        mVideoView.setVideoURI(file.exists() ? Uri.fromFile(file) : Uri.parse(path));
        mVideoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            // The position is read before pausing so it survives the pause. Leaving at 73000 ms
            // resumes at 73000 ms.
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPosition is 0 on the first resume after onCreate, so playback already started there is
        // not started again.
        if (mVideoView != null && mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Releases the media player held by the VideoView.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
