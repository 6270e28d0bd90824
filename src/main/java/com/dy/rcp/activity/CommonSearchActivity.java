/*
 * Abstract base for search screens. Every text change and the keyboard's search action go through
 * toSearch: empty text shows the shadow overlay, and any other text is passed to the subclass's
 * onSearch. Subclasses put results into R.id.content with setFragment and switch between the four
 * show methods. Back, the back button and touches on the shadow leave the screen, and start and
 * finish pair custom transition animations.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcpsdk.R;

public abstract class CommonSearchActivity extends BaseFragmentActivity
        implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener, View.OnTouchListener {

    protected EditText mSearchText;
    protected View mClearTextBtn;
    protected View mShadow;
    protected View mContent;
    protected View mEmptyResult;
    protected View mLoading;


    /**
     * overridePendingTransition must follow startActivity directly so the entry animation applies
     * to this launch.
     */
    public static void start(Activity aty, Intent intent) {
        aty.startActivity(intent);
        aty.overridePendingTransition(R.anim.alpa_show, R.anim.anim_bottom_to_top);
    }

    @Override
    public void finish() {
        super.finish();
        // Only an exit animation is given; the incoming screen uses no animation (0).
        overridePendingTransition(0, R.anim.alpa_dismiss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search);

        findViewById(R.id.im_btn_back).setOnClickListener(this);

        mShadow = findViewById(R.id.shadow);
        mShadow.setOnTouchListener(this);
        mSearchText = (EditText) findViewById(R.id.im_et_search);
        mClearTextBtn = findViewById(R.id.im_btn_clear);
        mClearTextBtn.setOnClickListener(this);

        mSearchText.setOnEditorActionListener(this);
        mSearchText.addTextChangedListener(this);


        // The keyboard is posted with a 100 ms delay, so it opens after onCreate returns, once the
        // field already has focus.
        mSearchText.requestFocus();
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyBoard(CommonSearchActivity.this, mSearchText);
            }
        }, 100);

        // The show methods use these views, so they must not be called before onCreate has run.
        mEmptyResult = findViewById(R.id.content_empty);
        mLoading = findViewById(R.id.im_loading);
        mContent = findViewById(R.id.content);


    }

    public void setFragment(Fragment f) {
        // replace drops any fragment already in R.id.content, so each search can show a fresh
        // result fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }


    protected void toSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            showShadow();
        } else {
            onSearch(text);
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.im_btn_back) {
            onBackPressed();

        } else if (i == R.id.im_btn_clear) {
            // Clearing the text fires afterTextChanged, which hides this button and shows the
            // shadow.
            mSearchText.setText(null);

        }
    }

    public abstract void onSearch(String text);

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action from this field is consumed (true); pressing search with empty
        // text shows the shadow.
        if (v.getId() == R.id.im_et_search && actionId == EditorInfo.IME_ACTION_SEARCH) {
            toSearch(mSearchText.getText().toString());
            return true;
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit starts a search: typing "ab" calls onSearch("a") and then onSearch("ab"), so
        // subclasses receive each intermediate query.
        if (mSearchText.getText().length() > 0) {
            mClearTextBtn.setVisibility(View.VISIBLE);
            toSearch(mSearchText.getText().toString());
        } else {
            mClearTextBtn.setVisibility(View.INVISIBLE);
            showShadow();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        // Any touch event that reaches the shadow goes back; returning false leaves the event
        // unconsumed.
        if (id == R.id.shadow) {
            onBackPressed();
        }

        return false;
    }

    /**
     * Each of the four show methods leaves exactly one of content, empty result, loading and
     * shadow visible and sets the other three to GONE.
     */
    public void showContent(){
        mContent.setVisibility(View.VISIBLE);
        mEmptyResult.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mShadow.setVisibility(View.GONE);
    }

    public void showEmpty(){
        mContent.setVisibility(View.GONE);
        mEmptyResult.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mShadow.setVisibility(View.GONE);
    }

    public void showLoading(){
        mContent.setVisibility(View.GONE);
        mEmptyResult.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mShadow.setVisibility(View.GONE);
    }
    public void showShadow(){
        mContent.setVisibility(View.GONE);
        mEmptyResult.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mShadow.setVisibility(View.VISIBLE);
    }
}
