/*
 * Forwards the "guide_uid" extra to MslAddNewEvaluationAty and relays its result code and data
 * unchanged to the caller, then closes. The activity never shows its own content.
 */
package com.dy.imsa.im;

import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseActivity;

/**
 * 辅导老师给学生添加学习印象: 转到 MslAddNewEvaluationAty, 并把添加的印象(guide_evaluation_label)交回.
 * Extras: guide_uid 学生, guide_portrait 头像.
 */
public class MslChatHelpStudyInfoAty extends BaseActivity {

    private static final int REQUEST_ADD_EVALUATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting only on first creation keeps a recreated activity from opening the evaluation
        // page a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, MslAddNewEvaluationAty.class);
            intent.putExtra("guide_uid", getIntent().getStringExtra("guide_uid"));
            startActivityForResult(intent, REQUEST_ADD_EVALUATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_EVALUATION) {
            // Passes back whatever came back, including a cancel with null data.
            setResult(resultCode, data);
            finish();
        }
    }
}
