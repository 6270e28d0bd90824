package com.dy.rcp.module.usr.complaints.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.usr.complaints.fragment.FragmentCourseTeacherSelect;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉时选择课程的老师（FragmentCourseTeacherSelect），选中后以RESULT_OK返回该用户
 */
public class ActivitySelectCourseTeach extends BaseActivity {
    private static final String KEY_KEY = "key";
    private static final String KEY_USERS = "users";
    private static final String KEY_SELECT_UID = "selectUid";

    /**
     * @param key       搜索关键词
     * @param users     可选的老师
     * @param selectUid 当前已选老师的id，没有时为""
     */
    public static Intent getJumpIntent(Context context, String key, ArrayList<NewUserData.Data.Usr> users, String selectUid) {
        Intent intent = new Intent(context, ActivitySelectCourseTeach.class);
        intent.putExtra(KEY_KEY, key);
        intent.putExtra(KEY_USERS, users);
        intent.putExtra(KEY_SELECT_UID, selectUid);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpui_activity_fragment_host);
        ((KxToolbar) findViewById(R.id.toolbar)).setTitle("选择老师");
        if (savedInstanceState == null) {
            List<NewUserData.Data.Usr> users = (List<NewUserData.Data.Usr>) getIntent().getSerializableExtra(KEY_USERS);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rcpui_fragment_container, FragmentCourseTeacherSelect.newFragment(
                            getIntent().getStringExtra(KEY_KEY), users, getIntent().getStringExtra(KEY_SELECT_UID)))
                    .commit();
        }
    }
}
