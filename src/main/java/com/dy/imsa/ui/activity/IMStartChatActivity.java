/*
 * Starts an IM chat with the user whose uid arrives in the Intent, and closes itself once the chat
 * call reports completion; it sets no layout and only passes the Intent's uid to IM.chat.
 */
package com.dy.imsa.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.im.IM;

public class IMStartChatActivity extends BaseActivity {
    public static Intent getStartIntent(Context context, String uid) {
        Intent intent = new Intent(context, IMStartChatActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uid = getIntent().getStringExtra("uid");
        IM.chat(this, uid, new CustomChatCallBack(this), null);
    }

    public class CustomChatCallBack extends IM.IMChatCallBack {

        public CustomChatCallBack(Context ctx) {
            super(ctx);
        }

        @Override
        public void onDone(final int code, final Object args) {
            // The base handling runs first, then the activity finishes whatever the code is.
            super.onDone(code, args);
            finish();
        }
    }
}
