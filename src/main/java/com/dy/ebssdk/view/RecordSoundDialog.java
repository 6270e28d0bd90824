/*
 * Bottom-sheet dialog that hosts a RecordMergeView and hands a finished recording to the
 * RecordSuccess callback before closing. Starting a recording makes the dialog non-cancellable by
 * back press or outside touch. Sending, cancelling the recording or pressing the cancel button
 * dismisses it and restores cancellability for the next show. If no callback is set, a sent
 * recording is dropped.
 */
package com.dy.ebssdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dy.ebssdk.R;
import com.dy.sdk.view.record.OnRecordListener;
import com.dy.sdk.view.record.Record;
import com.dy.sdk.view.record.RecordMergeView;

/**
 * 录音Dialog
 */
public class RecordSoundDialog extends Dialog {
    private Context context;
    private RecordMergeView recordMergeView;
    private RecordSuccess recordSuccess;
    /**
     * Self-reference that lets the inner RecordCallback call dialog methods.
     */
    private RecordSoundDialog dialog;


    public RecordSoundDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public RecordSoundDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        dialog = this;
    }

    /**
     * 录音成功回调
     */
    public interface RecordSuccess {
        /**
         * 完成录音处理
         *
         * @param record 录音对象
         */
        void completeRecord(Record record);
    }

    /**
     * 设置接口回调
     *
     * @param success
     */
    public void setRecordSuccess(RecordSuccess success) {
        this.recordSuccess = success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the record view and its listener exist only after
        // show() has been called.
        setContentView(R.layout.ebs_dialog_record_sound);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initSoundView();
    }

    private void initSoundView() {
        recordMergeView = (RecordMergeView) findViewById(R.id.dialog_record_sound_view);
        recordMergeView.setOnRecordListener(new RecordCallback());
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), once the window exists: full width, pinned to the bottom,
        // with the bottom animation style.
        setDialogFillWindow();
    }

    private void setDialogFillWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimBottom);
        }
    }

    private class RecordCallback extends OnRecordListener.StubRecordListener {
        @Override
        public void onStatRecord() {
            // Locks the dialog while recording so a back press or outside tap cannot dismiss it
            // mid-recording.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onSendRecord(Record record) {
            if (recordSuccess != null) {
                recordSuccess.completeRecord(record);
            }
            // Dismisses first, then restores the cancellable flags so the next show starts
            // dismissible again.
            dialog.dismiss();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        public void onResetRecord() {
        }

        @Override
        public void onClickCancel() {
            dialog.dismiss();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        public void onCancelRecord() {
            dialog.dismiss();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
