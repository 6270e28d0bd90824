/*
 * Shows a course search screen. It reads an optional search key, filter name, filter extension and
 * title from the launching intent, puts the title on the toolbar, and hosts a
 * FragmentCoursesSearch built from those values with price and "-time" sort. The toolbar search
 * item opens the shared search screen and carries the fragment's current filter name and extension
 * with an empty key. The fragment is created only on a fresh start; after recreation the restored
 * fragment is looked up instead, so later menu clicks still see its state.
 */
package com.dy.rcp.module.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.search.fragment.FragmentCoursesSearch;
import com.dy.rcp.module.search.fragment.FragmentSearchPromptedList;
import com.dy.rcp.module.search.util.HotTagsUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class SearchCourseActivity extends BaseActivity {
  public static final String KEY_VALUE_KEY = "key";
  public static final String KEY_PARAMS_NAME = "name";
  public static final String KEY_PARAMS_EXT = "ext";
  public static final String KEY_PARAMS_TITLE = "title";

  private KxToolbar mToolbar;
  private FragmentCoursesSearch mFragment;

  private String mKey;
  private String mParamsName;
  private String mParamsExt;
  private String mTitle;

  /**
   * Builds an intent that carries only a search key, with null turned into "". The name, extension
   * and title extras are left unset, so they read back as null, and the fragment's argument
   * defaults turn them into "".
   */
  public static Intent getJumpIntent(Context context, String key) {
    Intent intent = new Intent(context, SearchCourseActivity.class);
    intent.putExtra(KEY_VALUE_KEY, key == null ? "" : key);
    return intent;
  }

  public static Intent getJumpIntent(Context context, String title, String paramsName, String paramsExt) {
    Intent intent = new Intent(context, SearchCourseActivity.class);
    intent.putExtra(KEY_VALUE_KEY, "");
    intent.putExtra(KEY_PARAMS_NAME, paramsName == null ? "" : paramsName);
    // A missing filter extension becomes "{}", an empty JSON object, which matches the fragment's
    // own default.
    intent.putExtra(KEY_PARAMS_EXT, paramsExt == null ? "{}" : paramsExt);
    intent.putExtra(KEY_PARAMS_TITLE, title == null ? "" : title);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rcp_activity_search_course);
    remoteData();
    initView();
    init();
    // Without the else branch, mFragment would stay null after a configuration change, because the
    // fragment manager restores the old fragment and setupFragment is skipped.
    if (savedInstanceState == null) {
      setupFragment();
    } else {
      mFragment = (FragmentCoursesSearch) getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }
  }

  private void remoteData() {
    mKey = getIntent().getStringExtra(KEY_VALUE_KEY);
    mTitle = getIntent().getStringExtra(KEY_PARAMS_TITLE);
    mParamsName = getIntent().getStringExtra(KEY_PARAMS_NAME);
    mParamsExt = getIntent().getStringExtra(KEY_PARAMS_EXT);
  }

  private void initView() {
    mToolbar = (KxToolbar) findViewById(R.id.toolbar);
  }

  private void init() {
    mToolbar.setTitle(mTitle == null ? "" : mTitle);
  }

  private void setupFragment() {
    mFragment = FragmentCoursesSearch.newInstance(
        FragmentCoursesSearch.KEY_SORT_PRICE,
        "-" + FragmentCoursesSearch.KEY_SORT_TIME,
        mParamsName,
        mParamsExt,
        mKey);
    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, mFragment).commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    if (item.getItemId() == R.id.search) {
      // When the end-side filter drawer is open, it is closed first and the search screen starts
      // 200 ms later; otherwise the screen starts at once.
      if (mFragment != null && mFragment.isOpenSlide()) {
        mFragment.closeSlide();
        startSearchActivity(200L);
      } else {
        startSearchActivity(0L);
      }
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }


  private void startSearchActivity(long delayed) {
    // A Handler made with no arguments binds to the calling thread's looper, which here is the
    // main thread that delivers menu clicks.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Uses the fragment's live filter values when a fragment exists, so a filter picked in the
        // drawer is kept. The key is left empty.
        Bundle bundle = FragmentCoursesSearch.newBundle(
            FragmentCoursesSearch.KEY_SORT_PRICE,
            "-" + FragmentCoursesSearch.KEY_SORT_TIME,
            mFragment == null ? mParamsName : mFragment.getParamsName(),
            mFragment == null ? mParamsExt : mFragment.getParamsExt(),
            "");
        Intent intent = KxSearchCommonActivity.getJumpIntent(
            SearchCourseActivity.this,
            bundle,
            FragmentCoursesSearch.KEY_SORT_KEY,
            FragmentCoursesSearch.class,
            getString(R.string.rcp_search_interest_course),
            FragmentCoursesSearch.TAG_SEARCH_HOME,
            FragmentSearchPromptedList.class,
            null,
            (ArrayList) HotTagsUtil.getHotTags());
        startActivity(intent);
      }
    }, delayed);
  }
}
