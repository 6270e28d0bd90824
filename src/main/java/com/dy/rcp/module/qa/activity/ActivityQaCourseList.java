/*
 * Shows a course list of questions under a toolbar that has a search menu action. On creation the
 * layout is set, the toolbar is looked up, and the list fragment, built with an empty argument, is
 * placed into the content container. Choosing the search item opens the common search screen with
 * a bundle built the same way, the key name "key" and the fragment class, so the search results
 * use the same list fragment.
 */
package com.dy.rcp.module.qa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.qa.fragment.FragmentQaCourseList;
import com.dy.rcpsdk.R;

public class ActivityQaCourseList extends BaseActivity {

    private KxToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_qa_course_list);

        initView();
        init();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
    }

    private void init(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContent, FragmentQaCourseList.newFragment(""))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
        // Returning true lets the inflated search menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.search) {
            Bundle bundle = FragmentQaCourseList.newBundle("");
            Intent intent =
                    KxSearchCommonActivity
                    .getJumpIntent(
                            ActivityQaCourseList.this,
                            bundle,
                            "key",
                            FragmentQaCourseList.class,
                            getString(R.string.rcp_search_spec_course));
            startActivity(intent);

            result = true;

        } else {
            // Items other than search go to the base activity, which decides whether they were
            // handled.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
