/*
 * Hosts a search screen whose content area swaps between a history fragment, a suggestion fragment
 * and a result fragment, all configured by the launching Intent. Callers build the Intent with a
 * getJumpIntent overload, and onCreate copies the extras into fields and shows history when a
 * history tag was given. Typing routes through afterTextChanged to history when the box is empty
 * and to suggestions otherwise. The search key action, setInputKey and history tag clicks create a
 * new result fragment. Three flags record which fragment fills R.id.fragmentContent, so history
 * and suggestions are swapped in only when not already shown.
 */
package com.dy.kxmodule.module.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.kxmodule.R;
import com.dy.kxmodule.module.search.fragment.KxSearchHistoryFragment;
import com.dy.kxmodule.module.search.itf.KxSearchEditChangeItf;
import com.dy.kxmodule.view.toolbar.KxToolbar;

import java.util.ArrayList;
import java.util.List;

public class KxSearchCommonActivity extends AppCompatActivity implements TextView.OnEditorActionListener, KxSearchHistoryFragment.OnClickTagListener, TextWatcher {

    /**
     * Intent extra names shared by the getJumpIntent overloads and initData.
     */
    protected static final String KEY_BUNDLE = "keyBundle";
    protected static final String KEY_SEARCH_KEY = "keySearchKey";
    protected static final String KEY_CLASS = "keyClass";
    protected static final String KEY_HISTORY = "history";
    protected static final String KEY_SEARCH_CHANGE = "change";
    protected static final String KEY_SEARCH_CHANGE_BUNDLE = "changeBundle";
    protected static final String KEY_HOT_ARRAY = "hotArray";
    protected static final String KEY_HIDE = "inputHide";

    private Bundle mFragmentBundle;
    /**
     * Argument name under which the typed text is handed to the result fragment; when empty,
     * searching does nothing.
     */
    private String mSearchKey;
    private Class mFragmentClass;
    private String mHistoryTag;
    private Class mSearchChangeClass;
    private Bundle mChangeBundle;
    private List<String> mHotArray;
    private String mInputHide;
    /**
     * Suggestion fragment, created once from mSearchChangeClass and then reused.
     */
    private KxSearchEditChangeItf mSearchChangeFragment;

    /**
     * After a successful swap exactly one of these three is true; all start false.
     */
    private boolean mCurrentIsShowHistory;
    private boolean mCurrentIsShowSearchChange;
    private boolean mCurrentIsShowContent;

    private KxToolbar mToolbar;

    private KxSearchHistoryFragment mHistoryFragment;

    public static Intent getJumpIntent(Context context, Bundle bundle, String searchKey, Class<? extends Fragment> fragmentClass){
        Intent intent = new Intent(context, KxSearchCommonActivity.class);
        intent.putExtra(KEY_BUNDLE, bundle);
        intent.putExtra(KEY_SEARCH_KEY, searchKey);
        intent.putExtra(KEY_CLASS, fragmentClass);
        return intent;
    }

    public static Intent getJumpIntent(Context context, Bundle bundle, String searchKey, Class<? extends Fragment> fragmentClass, String inputHide){
        Intent intent = getJumpIntent(context, bundle, searchKey, fragmentClass);
        intent.putExtra(KEY_HIDE, inputHide);
        return intent;
    }

    public static Intent getJumpIntent(Context context, Bundle bundle, String searchKey, Class<? extends Fragment> fragmentClass, String inputHide, String historyTag){
        Intent intent = getJumpIntent(context, bundle, searchKey, fragmentClass, inputHide);
        intent.putExtra(KEY_HISTORY, historyTag);
        return intent;
    }

    /**
     * Fullest form: adds a suggestion fragment class with its own arguments, and a hot word list
     * that is passed to the history fragment.
     */
    public static Intent getJumpIntent(Context context, Bundle bundle, String searchKey, Class<? extends Fragment> fragmentClass, String inputHide, String historyTag,
                                       Class<? extends KxSearchEditChangeItf> changeClass, Bundle changeBundle, ArrayList<String> hotArray){
        Intent intent = getJumpIntent(context, bundle, searchKey, fragmentClass, inputHide);
        intent.putExtra(KEY_HISTORY, historyTag);
        intent.putExtra(KEY_SEARCH_CHANGE, changeClass);
        intent.putExtra(KEY_SEARCH_CHANGE_BUNDLE, changeBundle);
        intent.putExtra(KEY_HOT_ARRAY, hotArray);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kx_activity_search_common);
        initView();
        initListener();
        initData();
        // Runs after initData because init reads mInputHide; history is shown last so its fragment
        // gets mHistoryTag and mHotArray.
        init();
        showHistoryContent();
        setSupportActionBar(mToolbar.getToolbar());
    }

    private void initView(){
        mToolbar = (KxToolbar) findViewById(R.id.kxToolbar);
    }

    private void initListener(){
        mToolbar.getInputView().setOnEditorActionListener(this);
        mToolbar.getInputView().addTextChangedListener(this);
    }

    private void initData(){
        // Extras that were not supplied leave these fields null.
        mHotArray = (List<String>) getIntent().getSerializableExtra(KEY_HOT_ARRAY);
        mFragmentBundle = getIntent().getBundleExtra(KEY_BUNDLE);
        mSearchKey = getIntent().getStringExtra(KEY_SEARCH_KEY);
        mFragmentClass = (Class) getIntent().getSerializableExtra(KEY_CLASS);
        mHistoryTag = getIntent().getStringExtra(KEY_HISTORY);
        mSearchChangeClass = (Class) getIntent().getSerializableExtra(KEY_SEARCH_CHANGE);
        mChangeBundle = getIntent().getBundleExtra(KEY_SEARCH_CHANGE_BUNDLE);
        mInputHide = getIntent().getStringExtra(KEY_HIDE);
    }

    private void init(){
        // Limits the query box to 20 characters; longer input is cut to 20.
        mToolbar.getInputView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if(!TextUtils.isEmpty(mInputHide)){
            mToolbar.getInputView().setHint(mInputHide);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kx_common_search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if(item.getItemId() == R.id.searchMenuCancel){
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            actionSearch();
        }
        // Returning false leaves the action to the editor's default handling as well.
        return false;
    }

    private void actionSearch() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        search();
    }

    /**
     * 发起搜索
     */
    private void search() {
        // With an empty mSearchKey nothing is shown or recorded.
        if (!TextUtils.isEmpty(mSearchKey)) {
            EditText ed = mToolbar.getInputView();
            String key = ed.getText().toString();
            if (key == null) {
                key = "";
            }

            //执行
            showSearchContent(key);

            //添加历史
            if (mHistoryFragment != null) {
                // History is recorded only when a history fragment exists, that is, when a history
                // tag was supplied.
                mHistoryFragment.addHistory(this, key);
            }
        }
    }

    public void setInputKey(String text){
        EditText ed = mToolbar.getInputView();
        // Setting text runs afterTextChanged first, so history or suggestions appear before
        // actionSearch replaces them with results.
        ed.setText(text == null? "" : text);
        if(text != null){
            ed.setSelection(text.length());
        }
        actionSearch();
    }

    private void showSearchChangeContent(String fitter){
        // Does nothing when no suggestion class was given or it could not be built; the current
        // fragment then stays in place.
        if(isShowSearchChangeContent()){
            if(!mCurrentIsShowSearchChange){
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, mSearchChangeFragment).commit();
                    mCurrentIsShowSearchChange = true;
                    mCurrentIsShowHistory = false;
                    mCurrentIsShowContent = false;
                } catch (Exception e){
                    e.printStackTrace();
                    // If the swap failed, the fragment is not told about the text.
                    return;
                }
            }
            // Runs on every non-empty edit, even when the fragment is already shown, so the
            // suggestions follow each keystroke.
            mSearchChangeFragment.onEditChange(fitter);
        }
    }

    private void showHistoryContent(){
        //是否需要显示搜索历史
        if(isShowHistoryContent()) {
            //初始化搜索历史Fragment
            if (mHistoryFragment == null) {
                // Created once and reused for every later return to history, with this activity as
                // its tag listener.
                mHistoryFragment = KxSearchHistoryFragment.newFragment(mHistoryTag, (ArrayList<String>) mHotArray);
                mHistoryFragment.setClickTagListener(this);
            }
            //显示搜索历史
            if(!mCurrentIsShowHistory){
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, mHistoryFragment).commit();
                    mCurrentIsShowHistory = true;
                    mCurrentIsShowContent = false;
                    mCurrentIsShowSearchChange = false;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fresh result fragment on every call, even for the same key, because unlike the
     * other two views there is no flag check. The launcher's bundle is reused, so each call
     * overwrites the same searchKey entry: for searchKey "kw" and input "math" the arguments hold
     * kw=math.
     */
    private void showSearchContent(String key){
        //显示搜索结果
        Bundle bundle;
        if(mFragmentBundle == null){
            bundle = new Bundle();
        } else {
            bundle = mFragmentBundle;
        }
        bundle.putString(mSearchKey, key);
        try {
            // newInstance needs an accessible no-argument constructor; on InstantiationException
            // or IllegalAccessException the current fragment stays.
            Fragment fragment = (Fragment) mFragmentClass.newInstance();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
            mCurrentIsShowContent = true;
            mCurrentIsShowHistory = false;
            mCurrentIsShowSearchChange = false;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickTag(String tag) {
        showSearchContent(tag);
        //显示标签
        if(tag != null) {
            // The watcher is detached while the tag is written, so the edit does not swap
            // suggestions in over the results just shown.
            mToolbar.getInputView().removeTextChangedListener(this);
            mToolbar.getInputView().setText(tag);
            mToolbar.getInputView().setSelection(tag.length());
            mToolbar.getInputView().addTextChangedListener(this);
            // actionSearch then searches with the same text, replacing the result fragment again
            // and recording the tag in history.
            actionSearch();
        }
    }

    private boolean isShowHistoryContent(){
        // History is offered only when a non-empty history tag was passed in.
        return !TextUtils.isEmpty(mHistoryTag);
    }

    private boolean isShowSearchChangeContent(){
        boolean result = false;
        if(mSearchChangeClass != null){
            try {
                if(mSearchChangeFragment == null){
                    // Builds the suggestion fragment once. Any failure, including a class that is
                    // not a Fragment or not a KxSearchEditChangeItf, is printed and leaves result
                    // false, so the next edit tries again.
                    Fragment fragment = (Fragment) mSearchChangeClass.newInstance();
                    if(mChangeBundle != null){
                        fragment.setArguments(mChangeBundle);
                    }
                    mSearchChangeFragment = (KxSearchEditChangeItf) fragment;
                }
                result = true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // An emptied box returns to history and any text goes to suggestions; either call does
        // nothing when its fragment was not configured.
        if(TextUtils.isEmpty(text)){
            showHistoryContent();
        } else {
            showSearchChangeContent(text);
        }
    }

}
