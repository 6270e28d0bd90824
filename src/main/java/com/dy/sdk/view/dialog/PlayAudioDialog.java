/*
 * Plays one audio path in a dialog with a title, a seek bar, a time label, and play/pause and
 * close buttons. show() calls start(), which builds a MediaPlayer and prepares it asynchronously.
 * onPrepared then starts playback and launches mProgressTask, which refreshes the bar and the
 * label every 500 ms. Completion, error and dismissal all go through release(), which stops the
 * task and drops the player, so a null mPlayer means no playback session exists. setPath must be
 * called before show, because start reads mPath at that moment.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;

import java.util.Locale;

/**
 * 播放音频文件的对话框（路径可以是网络地址或本地文件）。
 * Playback starts when the dialog shows and is released when it is dismissed.
 */
public class PlayAudioDialog extends Dialog implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Bound to the Looper of the thread that constructs the dialog, so progress updates run on
     * that thread.
     */
    private final Handler mHandler = new Handler();
    private TextView mTvTitle;
    private TextView mTvTime;
    private SeekBar mSeekBar;
    private Button mBtPlay;
    private MediaPlayer mPlayer;
    private String mPath;
    /**
     * True only between onPrepared and the next release. Every call that needs a prepared player
     * checks it.
     */
    private boolean mIsPrepared;

    /**
     * Reposts itself every 500 ms whether or not the player is ready, so it keeps running until
     * release or onCompletion removes it.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mIsPrepared) {
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
                mTvTime.setText(formatTime(mPlayer.getCurrentPosition()) + "/" + formatTime(mPlayer.getDuration()));
            }
            mHandler.postDelayed(this, 500);
        }
    };

    public PlayAudioDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = LoadingDialog.dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(LoadingDialog.dp(context, 280));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(LoadingDialog.dp(context, 6));
        root.setBackgroundDrawable(bg);

        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.parseColor("#333333"));
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvTitle.setGravity(Gravity.CENTER);
        root.addView(mTvTitle);

        mSeekBar = new SeekBar(context);
        root.addView(mSeekBar);
        mTvTime = new TextView(context);
        mTvTime.setGravity(Gravity.END);
        mTvTime.setText("00:00/00:00");
        root.addView(mTvTime);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        mBtPlay = new Button(context);
        // Starts as "暂停" because show begins playback at once.
        mBtPlay.setText("暂停");
        mBtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        buttons.addView(mBtPlay);
        Button btClose = new Button(context);
        btClose.setText("关闭");
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(btClose);
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, because onPrepared sets the bar's max to the
                // duration, so it can be passed straight to seekTo. The fromUser check skips the
                // updates made by mProgressTask.
                if (fromUser && mPlayer != null && mIsPrepared) {
                    mPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing the dialog frees the player and stops the progress task.
                release();
            }
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        super.show();
        start();
    }

    private void start() {
        // Drops any earlier player first, so calling show twice does not leave two players
        // running.
        release();
        if (TextUtils.isEmpty(mPath)) {
            CToastUtil.toastShort(getContext(), "音频地址为空");
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(mPath);
            // Returns at once. Playback begins in onPrepared, or onError reports a failure.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            CToastUtil.toastShort(getContext(), "音频播放失败");
            // A bad path or a failing setDataSource leaves mPlayer null, so the next play tap
            // retries from scratch.
            release();
        }
    }

    private void togglePlay() {
        // A null player means playback ended, failed or never started. Tapping then restarts the
        // clip from the beginning through start.
        if (mPlayer == null) {
            start();
            mBtPlay.setText("暂停");
        } else if (mIsPrepared) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mBtPlay.setText("播放");
            } else {
                mPlayer.start();
                mBtPlay.setText("暂停");
            }
        }
    }

    private void release() {
        mHandler.removeCallbacks(mProgressTask);
        // Cleared before the player is dropped, so the seek listener and togglePlay stop treating
        // it as ready.
        mIsPrepared = false;
        if (mPlayer != null) {
            try {
                // A failure here is only logged; mPlayer is set to null either way.
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        // The duration in ms becomes the seek bar range, so progress and player position use the
        // same unit.
        mSeekBar.setMax(mp.getDuration());
        mp.start();
        mBtPlay.setText("暂停");
        mHandler.post(mProgressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgressTask);
        // Fills the bar before release, because the stopped task will not update it again.
        mSeekBar.setProgress(mSeekBar.getMax());
        mBtPlay.setText("播放");
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CToastUtil.toastShort(getContext(), "音频播放失败");
        release();
        mBtPlay.setText("播放");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private static String formatTime(int ms) {
        // Negative input clamps to 0. Minutes are not capped at 59, so 3,725,000 ms gives 3725 s
        // and "62:05".
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
