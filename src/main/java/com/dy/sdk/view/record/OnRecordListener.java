package com.dy.sdk.view.record;

/**
 * RecordMergeView 的录音过程回调
 */
public interface OnRecordListener {

    /** 开始录音 */
    void onStatRecord();

    /** 点"发送"，录好的录音 */
    void onSendRecord(Record record);

    /** 点"重录"，上一段录音已删除 */
    void onResetRecord();

    /** 录音被放弃（太短、出错或录音中点"取消"） */
    void onCancelRecord();

    /**
     * 只关心部分回调时继承它。It also hears onClickCancel: "取消" tapped while nothing is being
     * recorded, e.g. to close the dialog that holds the view.
     */
    abstract class StubRecordListener implements OnRecordListener {
        @Override
        public void onStatRecord() {
        }

        @Override
        public void onSendRecord(Record record) {
        }

        @Override
        public void onResetRecord() {
        }

        @Override
        public void onCancelRecord() {
        }

        public void onClickCancel() {
        }
    }
}
