package com.dy.rcp.module.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.qa.fragment.FragmentQaList;
import com.dy.rcpsdk.R;

/**
 * 一门课程的问答列表（FragmentQaList），标题为课程名，菜单可在该课程的问答中搜索
 */
public class ActivityQaList extends BaseActivity {
    private static final String KEY_CID = "cid";
    private static final String KEY_TITLE = "title";

    private String mCid;

    public static Intent getJumpIntent(Context context, String cid, String title) {
        Intent intent = new Intent(context, ActivityQaList.class);
        intent.putExtra(KEY_CID, cid);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_qa_course_list);
        mCid = getIntent().getStringExtra(KEY_CID);
        KxToolbar toolbar = (KxToolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) {
            toolbar.setTitle(title);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContent, FragmentQaList.newFragment("", mCid, FragmentQaList.SORT_NEG_LAST))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // 搜索页用同样的参数创建FragmentQaList，输入的关键词放在searchKey中
            Bundle bundle = FragmentQaList.newBundle("", mCid, FragmentQaList.SORT_NEG_LAST);
            startActivity(KxSearchCommonActivity.getJumpIntent(ActivityQaList.this, bundle,
                    FragmentQaList.KEY_SEARCH_KEY, FragmentQaList.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
