/*
 * Shows one course activity. A caller builds the intent with getJumpIntent, which carries the
 * course name and the Activity bean. onCreate passes both to an ActivityDetailFragment, placed in
 * the host layout's container under a fixed toolbar title.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.view.fragment.ActivityDetailFragment;
import com.dy.rcpsdk.R;

/**
 * 课程活动详情：显示课程详情页选中的一个活动（ActivityDetailFragment）
 */
public class ActivityDetailActivity extends BaseActivity {
    private static final String VALUE_COURSE_NAME = "courseName";
    private static final String VALUE_ACTIVITY = "activity";

    public static Intent getJumpIntent(Context context, String courseName, NewlyCourseDetailBean.CourseData.Activity activity) {
        Intent intent = new Intent(context, ActivityDetailActivity.class);
        intent.putExtra(VALUE_COURSE_NAME, courseName);
        intent.putExtra(VALUE_ACTIVITY, activity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpui_activity_fragment_host);
        ((KxToolbar) findViewById(R.id.toolbar)).setTitle("活动详情");
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores it by itself, and replacing it again would throw away the restored fragment and
        // build a second one.
        if (savedInstanceState == null) {
            NewlyCourseDetailBean.CourseData.Activity activity =
                    (NewlyCourseDetailBean.CourseData.Activity) getIntent().getSerializableExtra(VALUE_ACTIVITY);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rcpui_fragment_container,
                            ActivityDetailFragment.newInstance(activity, getIntent().getStringExtra(VALUE_COURSE_NAME)))
                    .commit();
        }
    }
}
