/*
 * Shows a static screen by inflating its layout in onCreate, with no state, input handling or
 * other logic.
 */
package com.dy.rcp.activity.wallet;

import android.os.Bundle;

import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;

/**
 * 提现规则
 */
public class MentionQuesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mention_ques);
    }
}
