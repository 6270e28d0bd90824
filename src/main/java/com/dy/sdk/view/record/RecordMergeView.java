/*
 * Runs a single recording through three states: idle, recording and recorded. startRecord checks
 * the microphone permission, writes AAC into a new .m4a file in the cache "record" folder, and
 * posts a 200 ms ticker. stopRecord runs from the button or from the ticker at 60 s; it either
 * discards a failed or short take or offers 重录 and 发送. mRecorder, mFile and mIsRecording are
 * shared by every path, and wherever both are called, releaseRecorder runs before deleteFile. The
 * listener is told about each outcome only after the panel has already changed its own state.
 */
package com.dy.sdk.view.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;

import java.io.File;
import java.util.Locale;

/**
 * 录音面板：点"开始录音"用 MediaRecorder 录 AAC 音频，再点一下停止；停止后可以"发送"或"重录"，
 * "取消"放弃当前录音。录音不到 1 秒算太短、最长 60 秒自动停止。
 */
public class RecordMergeView extends LinearLayout implements View.OnClickListener {

    /**
     * A take shorter than this many milliseconds is thrown away; for example, stopping at 800 ms
     * deletes the file and reports a cancel.
     */
    private static final long MIN_DURATION = 1000;
    /**
     * The ticker checks this limit every 200 ms, so a take stops at the first tick where elapsed
     * time has reached 60000 ms.
     */
    private static final long MAX_DURATION = 60 * 1000;
    /**
     * This request code is passed to requestPermissions, but the view never reads the answer, so
     * after granting the permission the user taps start again.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x7e01;

    /**
     * This handler is created on the thread that builds the view, and only mTicker is posted to
     * it.
     */
    private final Handler mHandler = new Handler();
    private final TextView mTvTime;
    private final TextView mTvHint;
    private final Button mBtRecord;
    private final Button mBtCancel;
    private final Button mBtReset;
    private final Button mBtSend;

    private OnRecordListener mOnRecordListener;
    private MediaRecorder mRecorder;
    /**
     * mFile is the current unsent take, or null when there is none; deleteFile removes whatever it
     * points to.
     */
    private File mFile;
    private long mStartTime;
    /**
     * mDuration is set only in stopRecord and is read when the take is sent.
     */
    private long mDuration;
    /**
     * mIsRecording is true from a successful start until releaseRecorder; once it is false the
     * ticker stops reposting itself.
     */
    private boolean mIsRecording;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (!mIsRecording) {
                return;
            }
            // The ticker uses the same elapsedRealtime clock as mStartTime, so changes to the wall
            // clock do not affect the count.
            long elapsed = SystemClock.elapsedRealtime() - mStartTime;
            mTvTime.setText(format(elapsed));
            // For example, a tick at 60100 ms calls stopRecord, which reads the clock again to get
            // the final duration.
            if (elapsed >= MAX_DURATION) {
                stopRecord();
            } else {
                mHandler.postDelayed(this, 200);
            }
        }
    };

    public RecordMergeView(Context context) {
        this(context, null);
    }

    public RecordMergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is 12 dp converted to pixels; at density 2 that is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        mTvTime = new TextView(context);
        mTvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mTvTime.setTextColor(Color.parseColor("#333333"));
        addView(mTvTime);
        mTvHint = new TextView(context);
        mTvHint.setTextColor(Color.parseColor("#999999"));
        addView(mTvHint);

        mBtRecord = new Button(context);
        mBtRecord.setOnClickListener(this);
        addView(mBtRecord);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        mBtCancel = newButton(context, "取消", actions);
        mBtReset = newButton(context, "重录", actions);
        mBtSend = newButton(context, "发送", actions);
        addView(actions);
        // The view starts idle; the cancel button is never hidden in any state.
        showIdle();
    }

    private Button newButton(Context context, String text, LinearLayout parent) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        // Each action button has width 0 and weight 1, so the visible buttons share the row
        // equally.
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtRecord) {
            if (mIsRecording) {
                stopRecord();
            } else {
                startRecord();
            }
        } else if (v == mBtSend) {
            // mFile is cleared before showIdle and the callback, so no later deleteFile (from
            // reset, start or cancel) can remove the file that was handed to the listener.
            if (mFile != null && mFile.exists()) {
                Record record = new Record(mFile.getAbsolutePath(), mDuration);
                mFile = null;
                showIdle();
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSendRecord(record);
                }
            }
        } else if (v == mBtReset) {
            // Reset is only visible after a take is kept; it deletes that take and returns the
            // panel to idle.
            deleteFile();
            showIdle();
            if (mOnRecordListener != null) {
                mOnRecordListener.onResetRecord();
            }
        } else if (v == mBtCancel) {
            // While recording, cancel releases the recorder without calling stop(), deletes the
            // partial file and reports onCancelRecord. Otherwise it only drops any kept take, and
            // only a StubRecordListener is told, through onClickCancel.
            if (mIsRecording) {
                releaseRecorder();
                deleteFile();
                showIdle();
                if (mOnRecordListener != null) {
                    mOnRecordListener.onCancelRecord();
                }
            } else {
                deleteFile();
                showIdle();
                if (mOnRecordListener instanceof OnRecordListener.StubRecordListener) {
                    ((OnRecordListener.StubRecordListener) mOnRecordListener).onClickCancel();
                }
            }
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it asks (when the
     * context is an Activity) and returns false, so that tap does not record.
     */
    private boolean hasPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (getContext() instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
        CToastUtil.toastShort(getContext(), "请允许使用麦克风后再录音");
        return false;
    }

    private void startRecord() {
        if (!hasPermission()) {
            return;
        }
        // Any earlier take that was not sent is deleted before the new file is made.
        deleteFile();
        File dir = new File(getContext().getCacheDir(), "record");
        if (!dir.exists() && !dir.mkdirs()) {
            CToastUtil.toastShort(getContext(), "录音失败");
            return;
        }
        mFile = new File(dir, "record_" + System.currentTimeMillis() + ".m4a");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            deleteFile();
            CToastUtil.toastShort(getContext(), "录音失败");
            if (mOnRecordListener != null) {
                mOnRecordListener.onCancelRecord();
            }
            return;
        }
        // The recording state and start time are set only after start() has succeeded.
        mIsRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mBtRecord.setText("停止录音");
        mTvHint.setText("正在录音…");
        mBtReset.setVisibility(GONE);
        mBtSend.setVisibility(GONE);
        mHandler.post(mTicker);
        if (mOnRecordListener != null) {
            mOnRecordListener.onStatRecord();
        }
    }

    private void stopRecord() {
        mDuration = SystemClock.elapsedRealtime() - mStartTime;
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded.
            ok = false;
        }
        releaseRecorder();
        // For example, 900 ms is discarded with the "too short" toast; 1500 ms is kept and the
        // time shows 00:01.
        if (!ok || mDuration < MIN_DURATION) {
            deleteFile();
            showIdle();
            CToastUtil.toastShort(getContext(), "录音时间太短");
            if (mOnRecordListener != null) {
                mOnRecordListener.onCancelRecord();
            }
            return;
        }
        mTvTime.setText(format(mDuration));
        mTvHint.setText("录音完成");
        // The record button stays hidden until showIdle runs, which happens through reset, send or
        // cancel.
        mBtRecord.setVisibility(GONE);
        mBtReset.setVisibility(VISIBLE);
        mBtSend.setVisibility(VISIBLE);
    }

    /**
     * Also removes any pending tick; when no recorder is held, only the flag and the ticker are
     * affected.
     */
    private void releaseRecorder() {
        mIsRecording = false;
        mHandler.removeCallbacks(mTicker);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void deleteFile() {
        // If the delete fails, the file is instead scheduled for deletion when the VM exits; mFile
        // is cleared either way.
        if (mFile != null && mFile.exists() && !mFile.delete()) {
            mFile.deleteOnExit();
        }
        mFile = null;
    }

    private void showIdle() {
        mTvTime.setText(format(0));
        mTvHint.setText("最长可录 60 秒");
        mBtRecord.setText("开始录音");
        mBtRecord.setVisibility(VISIBLE);
        mBtReset.setVisibility(GONE);
        mBtSend.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching in the middle of a take discards it without telling the listener; a kept take
        // that was not sent stays on disk.
        if (mIsRecording) {
            releaseRecorder();
            deleteFile();
        }
    }

    private static String format(long ms) {
        long s = ms / 1000;
        // Seconds are truncated: 65999 ms becomes 65 s, which prints as "01:05".
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
