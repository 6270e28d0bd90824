/*
 * Hosts the job position list as a single fragment under a toolbar and offers a search action in
 * the menu. onCreate inflates the layout and places a position list built with an empty key.
 * Picking the search item opens the shared search screen, set up to show its results in the same
 * list fragment type.
 */
package com.dy.rcp.module.recruitment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.module.recruitment.fragment.FragmentPositionList;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.CollectActionActivity;

/**
 * 找工作首页常规
 */
public class FindJobActivity extends CollectActionActivity {
    private KxToolbar mToolbar;

    public static Intent getStartIntent(Activity context) {
        return new Intent(context, FindJobActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_find_job);
        initView();
        setupFragment();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
    }

    /**
     * Uses replace rather than add, so the container holds one list fragment even when this runs
     * again.
     */
    private void setupFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContent, FragmentPositionList.newFragment(""))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        // The bundle from newBundle and the key name "searchKey" are passed with the list class,
        // so the search screen builds its results with the same fragment type this screen shows.
        if (item.getItemId() == R.id.search) {
            Intent intent = KxSearchCommonActivity.getJumpIntent(this
                    , FragmentPositionList.newBundle("")
                    , "searchKey"
                    , FragmentPositionList.class
                    , "\u641c\u7d22\u804c\u4f4d/\u516c\u53f8"
                    , "findJobActivity-list"
            );
            startActivity(intent);
            handle = true;
        } else {
            // Any other item falls through to the base class, and its result is returned.
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }
}
