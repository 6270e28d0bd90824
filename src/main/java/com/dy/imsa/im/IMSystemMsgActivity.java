/*
 * Shows the system notification list by passing the conversation from the "msgG" extra into
 * IMSystemMsg2Fragment.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.db.ImDb;

/**
 * 系统通知: 各类系统消息的列表(IMSystemMsg2Fragment)
 */
public class IMSystemMsgActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context context, ImDb.MsgG mg) {
        Intent intent = new Intent(context, IMSystemMsgActivity.class);
        // The key must match the one read in onCreate, and the MsgG travels as a Serializable
        // extra.
        intent.putExtra("msgG", mg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment manager restores the fragment it already added.
        if (savedInstanceState == null) {
            ImDb.MsgG mg = (ImDb.MsgG) getIntent().getSerializableExtra("msgG");
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, IMSystemMsg2Fragment.getInstance(mg)).commit();
        }
    }
}
