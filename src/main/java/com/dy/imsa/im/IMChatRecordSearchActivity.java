/*
 * Searches the messages of one chat for a typed keyword and lists the hits fifteen at a time. Each
 * text change runs a fresh query and resets the adapter. Pulling up at the bottom triggers the
 * load listener, which queries again, passing the idx of the last message in mMsgs, and appends
 * that page. The chat comes from the MsgG in the intent, and touches outside the results either
 * close the screen or hide the keyboard.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb.MsgG;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AndroidSupportUtils;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于搜索聊天记录
 *
 */
public class IMChatRecordSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    /**
     * Intent extra key for the MsgG whose id_g scopes the search.
     */
    public static final String TARGET_MSG = "target_msg";

    protected String mSearchKey;

    protected MsgG mMsgG;

    protected EditText mSearchText;

    protected View mClearTextBtn;

    protected ListView mRecordResultListView;

    protected View mEmptyView;

    protected List<MsgG> mMsgs;

    protected IMChatRecordSearchAdapter mMCRSAdapter;

    protected ImDbI mImDbI;

    protected Handler mHandler = new Handler();

    protected PullToRefreshLayout mRefreshProLayout;

    protected SwipeListener.OnLoadListener mOnLoadListener = new SwipeListener.OnLoadListener() {

        @Override
        public void onLoad() {
            // Nothing to page from until a search has returned hits, since the next query needs
            // the idx of the last one.
            if (mMsgs == null || mMsgs.size() == 0) {
                return;
            }
            // The query runs here; only the adapter update and the loading reset wait for the 300
            // ms delay.
            final List<MsgG> temp = mImDbI.listMsgGs(mMsgG.id_g, mSearchKey, false, false, mMsgs.get(mMsgs.size() - 1).idx, 15, false, 0);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A page shorter than 15 means there are no more results, so further loading
                    // is turned off; for example, 9 rows disable it, while exactly 15 leave it on.
                    if (temp == null || temp.size() < 15) {
                        mRefreshProLayout.setLoadEnable(false);
                    }
                    if (!CommonUtil.isEmpty(temp)) {
                        mMCRSAdapter.add(temp);
                    }
                    // The loading state is cleared in every case, even when the page was empty.
                    mRefreshProLayout.setLoading(false);
                }

            }, 300);
        }
    };

    /**
     * Opens the search over the given message's chat with a fade-in and bottom-to-top animation;
     * finish plays the matching dismiss animation.
     */
    public static void start(Activity aty, MsgG msgG) {
        Intent mMslChatRecord2Intent = new Intent(aty, IMChatRecordSearchActivity.class);
        mMslChatRecord2Intent.putExtra(TARGET_MSG, msgG);
        aty.startActivity(mMslChatRecord2Intent);
        aty.overridePendingTransition(R.anim.alpa_show, R.anim.anim_bottom_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("aikexue".equals(AndroidSupportUtils.getStringMetaData(this, "im-theme"))) {
            setContentView(R.layout.msl_chat_record_search_aty_for_aikexue);
        } else {
            setContentView(R.layout.msl_chat_record_search_aty);
        }

        // Order matters: initClicks and initDatas use the views that initViews looks up.
        initViews();
        initClicks();
        initDatas();
    }

    private void initViews() {
        mSearchText = (EditText) findViewById(R.id.msl_chat_record_search_et);
        mClearTextBtn = findViewById(R.id.msl_chat_record_search_clear_btn);
        mRecordResultListView = (ListView) findViewById(R.id.msl_chat_record_search_result_lv);
        mRefreshProLayout = (PullToRefreshLayout) findViewById(R.id.msl_chat_record_search_result_refresh_layout);
        mEmptyView = findViewById(R.id.msl_chat_record_search_empty_tv);
    }

    private void initClicks() {
        mClearTextBtn.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);


        // Pull-down refresh is off; only pulling up to load more pages is used.
        mRefreshProLayout.setRefreshEnable(false);
        mRefreshProLayout.setLoadEnable(true);
        mRefreshProLayout.setOnLoadListener(mOnLoadListener);

        mRecordResultListView.setOnTouchListener(this);
        mEmptyView.setOnTouchListener(this);
        findViewById(R.id.msl_chat_record_search_shadow_layout).setOnTouchListener(this);
    }

    private void initDatas() {
        mMsgG = (MsgG) getIntent().getSerializableExtra(TARGET_MSG);
        if (mMsgG == null) {
            finish();
        }

        mSearchText.requestFocus();
        // The keyboard is shown after a short delay rather than at once, following the focus
        // request.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);

        mImDbI = ImDbI.loadDb_(getApplicationContext());
        mMsgs = new ArrayList<MsgG>();

        // The adapter also handles row clicks.
        mMCRSAdapter = new IMChatRecordSearchAdapter(this, mMsgs, mMsgG);
        mRecordResultListView.setAdapter(mMCRSAdapter);
        mRecordResultListView.setOnItemClickListener(mMCRSAdapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Touching the results hides the keyboard but still lets the list scroll. The empty view
        // swallows touches, and the shadow layout closes the screen.
        if (v.getId() == R.id.msl_chat_record_search_result_lv) {
            hideKeyboard();
        } else if (v.getId() == R.id.msl_chat_record_search_empty_tv) {
            return true;
        } else if (v.getId() == R.id.msl_chat_record_search_shadow_layout) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msl_chat_record_search_clear_btn) {
            mSearchText.setText(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit repeats the search from scratch with the trimmed text and replaces the list
        // with its first 15 or fewer hits.
        if (mSearchText.getText().length() > 0) {
            mClearTextBtn.setVisibility(View.VISIBLE);
            mSearchKey = mSearchText.getText().toString().trim();
            mMsgs = mImDbI.listMsgGs(mMsgG.id_g, mSearchKey, true, false, 0, 15, false, 0);

            mMCRSAdapter.refresh(mMsgs);
            // Load-more is on only when the first page is full, the same rule the load listener
            // uses.
            if (mMsgs == null || mMsgs.size() < 15) {
                mRefreshProLayout.setLoadEnable(false);
            } else {
                mRefreshProLayout.setLoadEnable(true);
            }
            // No hits shows the empty view instead of the list.
            if (mMsgs == null || mMsgs.size() == 0) {
                mRefreshProLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRefreshProLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            // Cleared text hides the clear button, the list and the empty view, leaving the old
            // results in the adapter.
            mClearTextBtn.setVisibility(View.INVISIBLE);
            mRefreshProLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onStop() {
        // The keyboard is hidden before stopping so it does not stay open once the screen leaves
        // view.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpa_dismiss);
    }
}
