/*
 * Search screen with an input box in the title bar and a recent-search list fragment below it;
 * callers launch it through startIntentActivity with a required key naming the history. On create
 * it restores that key's history from a static map kept for the process, fills the box and hint,
 * and shows the list. Submitting by the search key, the right icon or a tap on a history entry
 * trims the text, moves it to the end of the history, relays it with the list through EventSearch
 * and closes the screen. Clearing empties that same list object, so the stored history for the key
 * is emptied too.
 */
package com.dy.sso.searchact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.activity.BaseFragmentActivity;
import com.dy.sso.fragment.FragmentRecentSearch;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;

/**
 * 搜索界面。包含最近搜索及监听
 */
public class SearchCommonActivity extends BaseFragmentActivity implements
        FragmentRecentSearch.ClickRecSeaItemInterface, View.OnClickListener {


    private FragmentRecentSearch fragmentRecentSearch;

    private ArrayList<String> recentList;

    private boolean isEmptyCanSearch;

    /**
     * @Title: startIntentActivity
     * @Description //启动搜索界面，如果单独传进recentList，则其他key值的地方，不会同步保存数据 isEmptyCanSearch为否则，搜索内容为空则展示toast
     */
    public static void startIntentActivity(Activity ctx, String currentValue,
                                           ArrayList<String> recentList, String fromKey, String etHintValue, boolean isEmptyCanSearch) {
        // Nothing is launched without a non-empty key. A null recentList makes the screen reuse
        // the history stored for the key, and the zero transition animations pair with finish
        // below.
        if (!Tools.isStringNull(fromKey)) {
            Intent in = new Intent(ctx, SearchCommonActivity.class);
            in.putStringArrayListExtra("RecentList", recentList);
            in.putExtra("CurrentValue", currentValue);
            in.putExtra("FromKey", fromKey);
            in.putExtra("HintValue", etHintValue);
            in.putExtra("IsEmptyCanSearch", isEmptyCanSearch);
            ctx.startActivity(in);
            ctx.overridePendingTransition(0, 0);
        }
    }

    /**
     * @param ctx          启动界面的Activity
     * @param currentValue 当前输入字符串
     * @param fromKey      标记key，必填
     * @param etHintValue  输入框提示语
     * @Title: startIntentActivity
     * @Description: 启动搜索界面
     */
    public static void startIntentActivity(Activity ctx, String currentValue,
                                           String fromKey, String etHintValue) {
        // Empty searches are allowed here, so submitting a blank box still posts an empty string.
        startIntentActivity(ctx, currentValue, null, fromKey, etHintValue, true);
    }

    /**
     * @param ctx             启动界面的Activity
     * @param currentValue    当前输入字符串
     * @param fromKey         标记key，必填
     * @param etHintValue     输入框提示语
     * @param isEmptyCanSearc 搜索内容为空，是否可以搜索
     * @Title: startIntentActivity
     * @Description: 启动搜索界面
     */
    public static void startIntentActivity(Activity ctx, String currentValue,
                                           String fromKey, String etHintValue, boolean isEmptyCanSearc) {
        startIntentActivity(ctx, currentValue, null, fromKey, etHintValue, isEmptyCanSearc);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_common);
        extraIntent();
        initTitleBar();
        initViews();
        initEtSearch();
        initFragment();
    }


    /**
     * @return 最近搜索列表的fragment
     */
    protected Fragment getCustomFragment() {
        // Keeps a reference so doSearchClear can refresh the shown list, and registers this
        // activity to receive taps on history entries.
        fragmentRecentSearch = FragmentRecentSearch.getStartFragment(recentList);
        fragmentRecentSearch.setClickItemCallBack(this);
        return fragmentRecentSearch;
    }


    private EditText et_search_text;

    private String fromKey;

    private String currentValue;

    private String hintStr;

    private void extraIntent() {
        hintStr = getIntent().getStringExtra("HintValue");
        currentValue = getIntent().getStringExtra("CurrentValue");
        // 接受默认的搜索记录
        fromKey = getIntent().getStringExtra("FromKey");
        ArrayList<String> temList = getIntent().getStringArrayListExtra("RecentList");
        // A missing flag defaults to true, which allows empty searches.
        isEmptyCanSearch = getIntent().getBooleanExtra("IsEmptyCanSearch", true);
        // Picks the history in this order: a passed list first; otherwise the list stored under
        // fromKey, reused as the same object so later edits persist for the next launch with that
        // key; otherwise a new empty list.
        if (temList == null) {//list未传入
            if (recentListMap == null || Tools.isStringNull(fromKey) || recentListMap.get(fromKey) == null) {
                recentList = new ArrayList<String>();
            } else {
                recentList = recentListMap.get(fromKey);
            }
        } else {//list传入
            recentList = temList;
        }
        if (recentListMap == null) {
            recentListMap = new HashMap<String, ArrayList<String>>();
        }
        // The chosen list is stored back under the key and replaces any earlier entry, so a passed
        // list becomes the stored history for that key.
        recentListMap.put(fromKey, recentList);
    }

    private ImageView iv_top_clear;

    private void initTitleBar() {
        ImageView iv_top_back = (ImageView) findViewById(R.id.img_back);
        ImageView iv_top_right = (ImageView) findViewById(R.id.img_top_right);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_title_text);
        LinearLayout title_view = (LinearLayout) findViewById(R.id.title_view);
        RelativeLayout rel_top_search = (RelativeLayout) findViewById(R.id.rel_top_search);
        iv_top_clear = (ImageView) findViewById(R.id.img_top_search_clear);
        et_search_text = (EditText) findViewById(R.id.et_top_search_text);
        // The plain title is hidden in favour of the search box, and the right icon acts as the
        // search button.
        tv_top_title.setVisibility(View.GONE);
        rel_top_search.setVisibility(View.VISIBLE);
        iv_top_right.setVisibility(View.VISIBLE);
        //设置背景色
        title_view.setBackgroundColor(ThemeUtil.getThemeTitleColor(getApplicationContext()));

        iv_top_back.setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        iv_top_clear.setOnClickListener(this);

    }

    /**
     * @Title: initViews
     * @Description: 初始化控件
     */
    private void initViews() {
        findViewById(R.id.tv_search_history_clear).setOnClickListener(this);
    }

    InputMethodManager inputMethodManager;

    /**
     * @Title: initEtSearch
     * @Description: 初始化搜索框
     */
    private void initEtSearch() {

        String hint;
        // When no hint is passed, the layout's own hint stays.
        if (Tools.isStringNull(hintStr)) {
            hint = et_search_text.getHint().toString();
        } else {
            hint = hintStr;
        }
        et_search_text.setHint(hint);
        // The clear icon shows only when there is preset text to clear.
        if (Tools.isStringNull(currentValue)) {
            this.iv_top_clear.setVisibility(View.GONE);
        } else {
            this.iv_top_clear.setVisibility(View.VISIBLE);
            et_search_text.setText(currentValue);
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        EditWatcher et_search_Watcher = new EditWatcher();
        et_search_text.requestFocus();
        et_search_text.addTextChangedListener(et_search_Watcher);
        et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearchReturn();
                }
                // Returning false lets the default editor action handling still run.
                return false;
            }
        });
    }

    /**
     * Static, so histories outlive this activity and are shared by every launch in the process,
     * keyed by fromKey.
     */
    private static Map<String, ArrayList<String>> recentListMap;

    /**
     * @ClassName: EditWatcher
     * @Description: 输入框内容监听器
     */
    class EditWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Visibility changes only when the trimmed text has no inner space: "" hides the clear
            // icon and "ab" shows it, while "a b" leaves it as it was. Text made only of spaces
            // trims to "" and hides it.
            String str = s.toString().trim();

            if (!str.contains(" ")) {
                if (str.equals("")) {
                    iv_top_clear.setVisibility(View.GONE);
                } else {
                    iv_top_clear.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 加载最近搜索的fragment
     */
    private void initFragment() {
        // Builds the history fragment through getCustomFragment, which a subclass can override to
        // show a different fragment; in that case fragmentRecentSearch may stay null, which
        // doSearchClear guards against.
        Fragment f = getCustomFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_search, f).show(f).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.img_top_right) {
            doSearchReturn();
        } else if (id == R.id.img_top_search_clear) {
            // Clears both the box and the cached value, then brings the keyboard back so the user
            // can type at once.
            et_search_text.setText(null);
            currentValue = "";
            showKeyBord();
        } else if (id == R.id.tv_search_history_clear) {// 清空最近搜索
            doSearchClear();
        }
    }


    /**
     * 显示软键盘
     */
    protected void showKeyBord() {
        // Skips refocusing when the keyboard already targets the field.
        if (!inputMethodManager.isActive(et_search_text)) {
            //开启焦点
            et_search_text.setFocusable(true);
            //同时到获取点击事件
            et_search_text.setFocusableInTouchMode(true);

            et_search_text.requestFocus();
            inputMethodManager.showSoftInput(et_search_text,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @Title: doSearchClear
     * @Description: 清空最近搜索
     */
    protected void doSearchClear() {
        // Clears in place. Because the map holds this same list, the stored history for the key is
        // emptied too; then the fragment is redrawn and the listener is told.
        recentList.clear();
        if (fragmentRecentSearch != null) {
            fragmentRecentSearch.setRecentSearchList(recentList);
        }
        EventSearch.getInstance().postMsgClear();
    }

    /**
     * @Title: doSearchReturn
     * @Description: 回调搜索界面数据
     */
    protected void doSearchReturn() {
        currentValue = et_search_text.getText().toString().trim();
        // A blank box either shows a toast and keeps the screen open, or, when allowed, posts an
        // empty string and leaves the history untouched.
        if (Tools.isStringNull(currentValue)) {
            if (!isEmptyCanSearch) {
                CToastUtil.toastShort(H.CTX, "搜索内容为空");
                return;
            }
        } else {
            // The history keeps its newest entry last: with [a, b, c], searching "a" removes it
            // and appends it, giving [b, c, a]. A new term is simply appended.
            if (recentList.contains(currentValue)) {
                recentList.remove(currentValue);
                recentList.add(currentValue);
            } else {
                recentList.add(currentValue);
            }
        }

        // The listener receives the live history list, then the screen closes through back
        // handling.
        EventSearch.getInstance().postMsgSearch(currentValue, recentList);
        onBackPressed();
    }

    /**
     * @Title: clickRecentSearchText
     * @Description: 点击最近搜索条目，填入搜索框并执行搜索
     */
    @Override
    public void clickRecentSearchText(List aList, String recentStr,
                                      int position) {
        // Putting the entry in the box lets doSearchReturn read it back, so it is trimmed and
        // moved to the end of the history like typed text.
        et_search_text.setText(recentStr);
        doSearchReturn();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation, matching the zero animation used at launch.
        this.overridePendingTransition(0, 0);
    }
}
