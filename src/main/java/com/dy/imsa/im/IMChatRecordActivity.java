/*
 * Shows a chat record in an IMChatView, set up through initMsgRecord with the MsgG and the long
 * index passed in the intent, in a layout chosen by the im-theme meta-data.
 */
package com.dy.imsa.im;

import android.os.Bundle;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb.MsgG;
import com.dy.imsa.util.AndroidSupportUtils;
import com.dy.imsa.util.IMRequestManager;

/**
 * 用于浏览聊天的中间消息<br>
 * 为了统一效果，使用{@link IMChatView} 展示
 *
 */
public class IMChatRecordActivity extends BaseActivity {

    public static final String TARGET_MSG = "target_msg";

    public static final String TARGET_IDX = "target_idx";

    protected MsgG mMsgG;

    protected long mIdx;

    protected IMChatView mMslChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An im-theme meta-data value of "aikexue" picks the alternate layout; both layouts must
        // contain the msl_chat_record_msl_chatview view.
        if ("aikexue".equals(AndroidSupportUtils.getStringMetaData(this, "im-theme"))) {
            setContentView(R.layout.msl_chat_record_aty_for_aikexue);
        } else {
            setContentView(R.layout.im_chat_record_activity);
        }

        mMslChatView = (IMChatView) findViewById(R.id.msl_chat_record_msl_chatview);
        mMsgG = (MsgG) getIntent().getSerializableExtra(TARGET_MSG);
        // Defaults to 0 when the extra is absent.
        mIdx = getIntent().getLongExtra(TARGET_IDX, 0L);
        if (mMsgG == null) {
            finish();
        }
        mMslChatView.setIMDownloadManager(IMRequestManager.getInstance(getApplicationContext()));
        mMslChatView.initMsgRecord(this, mMsgG, mIdx);
    }
}
