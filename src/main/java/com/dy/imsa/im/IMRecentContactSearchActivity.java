/*
 * Searches recent conversations by name as the user types and opens a chat when a result is
 * tapped. afterTextChanged trims the text into mSearchKey, queries ImDbI.listMsgG with it and
 * refreshes IMChatRecordSearchAdapter. It then toggles between the result list and the empty view.
 * The adapter reads the same key back through getSearchKey, and it also handles item clicks.
 * Tapping the shadow area outside the panel closes the page.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索最近会话: 名字中含有关键字的会话, 点击进入聊天.
 */
public class IMRecentContactSearchActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, View.OnTouchListener, IMChatRecordSearchAdapter.SearchHelper {

    protected EditText mSearchText;
    protected View mClearTextBtn;
    protected ListView mResultListView;
    protected View mEmptyView;
    protected PullToRefreshLayout mRefreshLayout;
    protected IMChatRecordSearchAdapter mAdapter;
    protected ImDbI mImDbI;
    protected String mSearchKey;

    /**
     * The entry animation is paired with the exit animation set in finish.
     */
    public static void start(Activity aty) {
        aty.startActivity(new Intent(aty, IMRecentContactSearchActivity.class));
        aty.overridePendingTransition(R.anim.alpa_show, R.anim.anim_bottom_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msl_chat_record_search_aty);
        mSearchText = (EditText) findViewById(R.id.msl_chat_record_search_et);
        mClearTextBtn = findViewById(R.id.msl_chat_record_search_clear_btn);
        mResultListView = (ListView) findViewById(R.id.msl_chat_record_search_result_lv);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.msl_chat_record_search_result_refresh_layout);
        mEmptyView = findViewById(R.id.msl_chat_record_search_empty_tv);
        // The refresh layout is only a container here, so both pull-to-refresh and load-more are
        // turned off.
        mRefreshLayout.setRefreshEnable(false);
        mRefreshLayout.setLoadEnable(false);
        mClearTextBtn.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        mResultListView.setOnTouchListener(this);
        findViewById(R.id.msl_chat_record_search_shadow_layout).setOnTouchListener(this);

        mImDbI = ImDbI.loadDb_(getApplicationContext());
        // Passing this as the SearchHelper lets the adapter read the current key through
        // getSearchKey when it binds rows.
        mAdapter = new IMChatRecordSearchAdapter(this, new ArrayList<ImDb.MsgG>(), null, this);
        mResultListView.setAdapter(mAdapter);
        mResultListView.setOnItemClickListener(mAdapter);
        mSearchText.requestFocus();
    }

    @Override
    public String getSearchKey() {
        return mSearchKey;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msl_chat_record_search_clear_btn) {
            // Clearing the text fires afterTextChanged with an empty key, which hides the clear
            // button, the results and the empty view.
            mSearchText.setText(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so the list still scrolls and handles clicks after the keyboard is
        // hidden.
        if (v.getId() == R.id.msl_chat_record_search_result_lv) {
            ViewUtil.hideKeyBoard(this, mSearchText);
        } else if (v.getId() == R.id.msl_chat_record_search_shadow_layout) {
            finish();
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
        // Trimmed, so a key made only of spaces counts as empty and runs no query.
        mSearchKey = s.toString().trim();
        if (mSearchKey.length() > 0) {
            mClearTextBtn.setVisibility(View.VISIBLE);
            List<ImDb.MsgG> result = mImDbI.listMsgG(false, 0, 0, mSearchKey);
            mAdapter.refresh(result);
            // A null or empty result shows the empty view in place of the list.
            boolean empty = result == null || result.isEmpty();
            mRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            // INVISIBLE, not GONE, so the clear button keeps its place in the search bar.
            mClearTextBtn.setVisibility(View.INVISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade that matches start.
        overridePendingTransition(0, R.anim.alpa_dismiss);
    }
}
