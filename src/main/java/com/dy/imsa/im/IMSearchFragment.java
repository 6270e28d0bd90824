package com.dy.imsa.im;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search result pages of IMSearchActivity. A key is searched in getLocalResult when
 * the page has local data, otherwise page by page on the server (searchByService), with pull-up
 * to load the next page. The layout has pull_to_refresh, list_view, layout_loading and
 * layout_content_course_empty.
 */
public abstract class IMSearchFragment extends IMUserChoiceFragment
        implements IMSearchActivity.OnSearchListener, View.OnTouchListener {

    /** The first page of searchByService. */
    public static final int FIRST_PAGE = 1;

    protected PullToRefreshLayout mPullToRefresh;
    protected ListView mListView;
    protected View mLoading;
    protected View mEmpty;
    /** The last page shown. */
    protected int mPageNo = FIRST_PAGE;
    /** The key being searched. */
    protected String mSearchContent;

    /**
     * Loads one page of results for mSearchContent.
     */
    public abstract void searchByService(int pageNo);

    /**
     * The data searched locally, or null to search on the server.
     */
    @SuppressWarnings("rawtypes")
    public abstract ArrayList getLocalResult();

    @SuppressWarnings("rawtypes")
    public abstract CommonAdapter getAdapter();

    /**
     * Finds the views and binds the adapter; subclasses call it from initView once the adapter
     * exists.
     */
    protected void initView() {
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        mLoading = findViewById(R.id.layout_loading);
        mEmpty = findViewById(R.id.layout_content_course_empty);
        mListView.setAdapter(getAdapter());
        mListView.setOnTouchListener(this);
        mPullToRefresh.setRefreshEnable(false);
        mPullToRefresh.setLoadEnable(false);
        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mSearchContent != null) {
                    searchByService(mPageNo + 1);
                } else {
                    getPullToRefresh().setLoading(false);
                }
            }
        });
        hideAll();
    }

    public View getLoading() {
        return mLoading;
    }

    public View getEmpty() {
        return mEmpty;
    }

    public PullToRefreshLayout getPullToRefresh() {
        return mPullToRefresh;
    }

    public String getSearchKey() {
        return mSearchContent;
    }

    public int getKeyHighLightColor() {
        return getResources().getColor(R.color.font_green);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSearch(String key) {
        mSearchContent = key == null ? null : key.trim();
        if (TextUtils.isEmpty(mSearchContent)) {
            getAdapter().refresh(new ArrayList<>());
            hideAll();
            return;
        }
        ArrayList local = getLocalResult();
        if (local != null) {
            List<User> result = User.searchUser((ArrayList<User>) local, mSearchContent);
            getAdapter().refresh(result);
            if (result.isEmpty()) {
                showEmptyView();
            } else {
                showSearchContent();
            }
        } else {
            searchByService(FIRST_PAGE);
        }
    }

    private void hideAll() {
        setVisible(getLoading(), false);
        setVisible(getEmpty(), false);
        setVisible(getPullToRefresh(), false);
    }

    private static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        setVisible(getLoading(), true);
        setVisible(getEmpty(), false);
        setVisible(getPullToRefresh(), false);
    }

    public void showEmptyView() {
        setVisible(getLoading(), false);
        setVisible(getEmpty(), true);
        setVisible(getPullToRefresh(), false);
    }

    public void showSearchContent() {
        setVisible(getLoading(), false);
        setVisible(getEmpty(), false);
        setVisible(getPullToRefresh(), true);
    }

    /**
     * Ends the loading view and a running load-more.
     */
    public void stopLoading() {
        setVisible(getLoading(), false);
        PullToRefreshLayout p = getPullToRefresh();
        if (p != null) {
            p.setLoading(false);
            p.setRefreshing(false);
        }
    }

    /**
     * Touching the results hides the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity() != null) {
            ViewUtil.hideKeyBoard(getActivity(), v);
        }
        return false;
    }
}
