/*
 * Base for user list fragments that load users in pages and filter them by a search key. initView
 * builds the pager, the list and the pull-to-refresh layout. It wires refresh to the first page,
 * load to the next page, and item clicks to toggling a selection or opening the user. onSearch
 * throttles calls, remembers the key, and either filters the subclass's local list or asks the
 * subclass to query the server through searchByService. Subclasses supply the adapter, the local
 * list and the server query.
 */
package com.dy.imsa.im.addresslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IM;
import com.dy.imsa.im.IMSearchActivity;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.util.handler.NumberPager;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class UserSearchFragment extends UserChoiceFragment implements View.OnTouchListener,
        IMSearchActivity.OnSearchListener {
    /**
     * 时间差小于 50ms 防误操作，忽略此次操作
     */
    public static final long WAIT_TO_SEARCH = 50;
    private PullToRefreshLayout mPullToRefresh;
    private ListView mListView;
    private NumberPager mPager;

    private int mKeyHighLightColor;

    /**
     * 搜索相关控制
     */
    private String mSearchContent;
    private long mLastSearchTime = 0;
    private boolean mIsSearchMode;

    @Override
    public int getLayoutResId() {
        // mIsSearchMode is read from the arguments in onCreate, so setIsSearchMode must be called
        // before the fragment is created for this layout choice to follow it.
        return mIsSearchMode ? R.layout.fragment_im_content_top : R.layout.fragment_im_content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsSearchMode = getArguments().getBoolean("isSearchMode", mIsSearchMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting makes the first search after resuming always pass the 50 ms check in onSearch.
        mLastSearchTime = 0;
    }

    /**
     * Must run after the content view exists; until it runs mPager is null and onSearch returns at
     * once.
     */
    protected void initView() {
        mPager = new NumberPager();
        mKeyHighLightColor = ThemeUtil.getThemeColor(getContext());
        // init list view
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnTouchListener(this);

        // init pull to refresh layout
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        // Search mode turns off pull-to-refresh, but load-more stays wired.
        if (isSearchMode()) {
            mPullToRefresh.setRefreshEnable(false);
        }
        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchByService(mPager.getFirstPage());
            }
        });
        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                searchByService(mPager.getNextPage());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled rows, such as the user's own row or users who already exist, are
                // ignored.
                if (view.isEnabled()) {
                    User user = getAdapter().getItem(position);
                    if (user != null) {
                        if (isChoiceMode()) {
                            boolean is = isSelect(user);
                            if (is) {
                                removeSelect(user);
                            } else {
                                addSelect(user);
                            }

                            // notify choice event
                            if (getOnUserChoiceListener() != null) {
                                // The listener gets the new state: true when the user was just
                                // added, false when removed.
                                getOnUserChoiceListener().onUserChoice(
                                        is ? false : true, user);
                            }
                            // Rebinding updates the check marks, which the adapter reads from the
                            // selection map.
                            getAdapter().notifyDataSetChanged();
                        } else {
                            IM.clickUserAvatar(getActivity(), user,
                                    user.toMsgG(), user.isTeacher(), true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Retry always reloads from the first page.
        showLoading();
        searchByService(mPager.getFirstPage());
    }

    // deal search
    // **********************************************************
    public abstract void searchByService(int page);

    public String getSearchKey() {
        return mSearchContent;
    }

    public int getKeyHighLightColor() {
        return mKeyHighLightColor;
    }

    @Override
    public void onSearch(String content) {
        // Searches arriving before initView are dropped.
        if (mPager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Every call updates the timestamp, even a dropped one, so a burst keeps being dropped: of
        // calls at 0, 30 and 70 ms only the first runs, since each later gap from the previous
        // call is 50 ms or less.
        if (now - mLastSearchTime > WAIT_TO_SEARCH) {
            mLastSearchTime = now;
        } else {
            mLastSearchTime = now;
            return;
        }

        // An empty key is ignored, so the previous key and results stay in place.
        if (!TextUtils.isEmpty(content)) {
            mSearchContent = content;

            // do search
            if (!CommonUtil.isEmpty(getLocalResult())) {
                List<User> result = User.searchUser(getLocalResult(), content);
                getAdapter().refresh(result);
                if (getAdapter().isEmpty()) {
                    showEmpty();
                } else {
                    showContent();
                }
            } else {
                searchByService(mPager.getFirstPage());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list hides the soft keyboard; returning false lets the list still handle
        // the touch.
        switch (v.getId()) {
            case R.id.list_view:
                ViewUtil.hideKeyBoard(getActivity());
                break;
            default:
        }
        return false;
    }

    public ListView getListView() {
        return mListView;
    }

    public abstract ArrayList<User> getLocalResult();

    public PullToRefreshLayout getPullToRefresh() {
        return mPullToRefresh;
    }

    public NumberPager getPager() {
        return mPager;
    }

    public abstract CommonAdapter<User> getAdapter();

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    /**
     * Writing the flag into the arguments keeps it across recreation under the "isSearchMode" key.
     */
    public UserSearchFragment setIsSearchMode(boolean isSearchMode) {
        this.mIsSearchMode = isSearchMode;
        // save arguments
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("isSearchMode", isSearchMode);
        setArguments(args);
        return this;
    }

}
