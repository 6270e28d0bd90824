package com.dy.rcp.module.usr.complaints.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.usr.complaints.fragment.FragmentSelectUsrCourse;
import com.dy.rcpsdk.R;

/**
 * 投诉时选择课程（FragmentSelectUsrCourse），选中后以RESULT_OK返回SelectCourseEntity（extra "data"）
 */
public class ActivitySelectUsrCourse extends BaseActivity {
    private static final String KEY_SELECT_CID = "selectCid";

    /**
     * @param selectCid 当前已选的课程id，没有时为""
     */
    public static Intent getJumpIntent(Context context, String selectCid) {
        Intent intent = new Intent(context, ActivitySelectUsrCourse.class);
        intent.putExtra(KEY_SELECT_CID, selectCid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpui_activity_fragment_host);
        ((KxToolbar) findViewById(R.id.toolbar)).setTitle("选择课程");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rcpui_fragment_container,
                            FragmentSelectUsrCourse.newInstance("", getIntent().getStringExtra(KEY_SELECT_CID)))
                    .commit();
        }
    }
}
