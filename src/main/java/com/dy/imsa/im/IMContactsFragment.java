/*
 * Shows the followed contacts grouped by letter, with side-bar jumping, search, pull-to-refresh,
 * two header rows and an optional choice mode for picking users. getContacts asks the IM service
 * to sync and arms a 20 s timeout; the service answers with an "ON_NCU" broadcast, whose receiver
 * reloads from the local database on a pool thread via updateContacts, which posts
 * updateContactSuccess or updateContactFail back to the main thread. The static hasLoading flag,
 * shared by all instances, decides whether loadContacts reads the database directly or syncs
 * first. Loading, empty, no-network and empty-search states are shown as a single non-selectable
 * list footer, and mIsLoadingShow records whether the loading footer is up.
 */
package com.dy.imsa.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.db.ImDbUser;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.SideBar;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMContactsFragment extends IMUserChoiceFragment
        implements View.OnClickListener {
    /**
     * Static, so once any instance has finished a first load, later loads skip the network sync
     * and read the database.
     */
    public static boolean hasLoading = false;
    private Handler mHandler = new Handler();
    private ListView mListView;
    private SideBar mSB;
    private View mCurrentLetter;
    private TextView mCurrentTVLetter;
    private ImageView mCurrentIVLetter;
    private IMContactsAdapter mAdapter;
    private PullToRefreshLayout mPullToRefresh;
    private View mEmpty;
    private View mNoInternet;
    private View mSearchEmptyView;
    private View mLoading;
    /**
     * Set by showLoadingView and cleared by hideLoadingView; the result handlers and the timeout
     * use it to know whether a loading footer has to be removed.
     */
    boolean mIsLoadingShow = false;
    private ImDbI mDb;
    /**
     * Map given to the adapter at construction.
     */
    Map<IMContactsAdapter.Letter, List<User>> mData;
    /**
     * Last full grouped list; search falls back to it when the query is cleared.
     */
    List<Object> mObjs;
    /**
     * Current query; while it is non-empty, fresh data is shown through search instead of as the
     * full list.
     */
    String mSearchContent;


    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null until initView has run. In choice mode only the selection marks are
        // redrawn; otherwise contacts are reloaded on every resume.
        if (mAdapter != null) {
            if (isChoiceMode()) {
                mAdapter.notifyDataSetChanged();
            } else {
                loadContacts();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_contacts_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mSB = (SideBar) findViewById(R.id.side_bar);
        mCurrentLetter = findViewById(R.id.fl_current_letter);
        mCurrentTVLetter = (TextView) findViewById(R.id.tv_current_letter);
        mCurrentIVLetter = (ImageView) findViewById(R.id.iv_current_letter);
        mSB.setOnTouchLetterListener(new SideBar.OnTouchLetterListener() {
            @Override
            public void onTouchLetter(String s) {
                mCurrentLetter.setVisibility(View.VISIBLE);
                // The arrow entry scrolls to position 0, the first header row, rather than to a
                // letter group.
                if ("↑".equals(s)) {
                    mCurrentTVLetter.setVisibility(View.GONE);
                    mCurrentIVLetter.setVisibility(View.VISIBLE);
                    mCurrentIVLetter.setImageResource(R.drawable.ic_side_bar_arrow_select);
                    mListView.setSelection(0);
                } else {
                    mCurrentIVLetter.setVisibility(View.GONE);
                    mCurrentTVLetter.setVisibility(View.VISIBLE);
                    mCurrentTVLetter.setText(s);
                    // The adapter index of the group is offset by the header count because
                    // ListView positions include headers; -1 means no group for that letter, so
                    // the list stays put.
                    int selection = mAdapter.getKeyIndex(new IMContactsAdapter.Letter(s));
                    if (selection != -1) {
                        mListView.setSelection(mListView.getHeaderViewsCount() + selection);
                    }
                }
            }

            @Override
            public void onTouchOutside() {
                mCurrentLetter.setVisibility(View.GONE);
            }
        });
        mListView = (ListView) findViewById(R.id.list_view);
        initHeaderView(inflater);
        // mData is assigned inline so the fragment keeps a reference to the map the adapter starts
        // with.
        mAdapter = new IMContactsAdapter(getActivity(), mData = new LinkedHashMap<>(), this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter disables rows for users reported as existing, so this check ignores
                // taps on them.
                if (view.isEnabled())
                    if (position > mListView.getHeaderViewsCount() - 1) {
                        // Positions below the header count are header rows; e.g. with two headers,
                        // position 2 maps to adapter item 0. The item can also be a Letter group
                        // row, which the instanceof check skips.
                        int actualPosition=position-mListView.getHeaderViewsCount();
                        Object obj = mAdapter.getItem(actualPosition);
                        if (obj != null && obj instanceof User) {
                            User user = (User) obj;
                            if (isChoiceMode()) {
                                boolean isSelect=isSelect(user);
                                if(isSelect){
                                    removeSelect(user);
                                }else{
                                    addSelect(user);
                                }
                                if(getOnUserChoiceListener()!=null){
                                    // The listener receives the new state, the inverse of isSelect
                                    // read before the toggle.
                                    getOnUserChoiceListener().onUserChoice(!isSelect, user);
                                }
                                mAdapter.notifyDataSetChanged();
                            }else{
                                IM.chat(getActivity(),user.getId());

                            }
                        }

                    }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list keep handling the touch for scrolling and clicks.
                ViewUtil.hideKeyBoard(getActivity());// 隐藏键盘
                return false;
            }
        });
        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the spinner is stopped at once instead of waiting out the
                // sync timeout.
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                    mPullToRefresh.setRefreshing(false);
                    return;
                }
                getContacts();
            }
        });
        // Pull-to-refresh stays off for the whole of choice mode; hideLoadingView also checks the
        // mode before turning it back on.
        if (isChoiceMode()) {
            mPullToRefresh.setRefreshEnable(false);
        }
        mDb = ImDbI.loadDb_(getActivity());
        // The loading footer stays until a success, failure or timeout path calls hideLoadingView.
        // In normal mode the first load is started by onResume, not here.
        showLoadingView();
        if (isChoiceMode()) {
            loadContacts();
        }
    }

    public void loadContacts() {
        // The first call syncs through the service; afterwards only the database is read.
        if (hasLoading) {
            updateContactsAsync(false);
        } else {
            getContacts();
        }
    }

    private void updateContactsAsync(final boolean isAfterSync) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateContacts(isAfterSync);
            }
        });
    }

    /**
     * Runs off the main thread and touches views only through mHandler posts. Users are bucketed
     * by pinyin_g, then the buckets are reordered into side-bar order; e.g. initials "B", "A" and
     * "" give buckets B, A, # in insertion order, which become A, B (and # only if it is a
     * side-bar entry).
     */
    private void updateContacts(final boolean isAfterSync) {
        try {
            List<ImDbUser.User> users = mDb.listFavoriteUsers();
            Map<IMContactsAdapter.Letter, List<User>> sortUsers = new LinkedHashMap<>();
            // Drops the first side-bar entry, so only the remaining entries are valid group
            // letters.
            List<String> data = mSB.getData().subList(1, mSB.getData().size());
            for (ImDbUser.User imDbUser : users) {
                IMContactsAdapter.Letter letter = new IMContactsAdapter.Letter();
                // Users with no initial, or one not in the side bar, fall into the "#" group.
                String key = "#";
                if (!TextUtils.isEmpty(imDbUser.pinyin_g) && data.contains(imDbUser.pinyin_g)) {
                    key = imDbUser.pinyin_g;
                }
                letter.setLetter(key);
                List<User> temp = sortUsers.get(letter);
                if (temp == null) {
                    temp = new ArrayList<>();
                    sortUsers.put(letter, temp);
                }
                temp.add(imDbUser.toUserBean());
            }
            // The rebuilt map keeps only groups whose letter is in data, in data's order, so any
            // bucket whose letter is missing from the side bar is dropped.
            if (!sortUsers.isEmpty()) {
                Map<IMContactsAdapter.Letter, List<User>> result = new LinkedHashMap<>();
                for (String str : data) {
                    IMContactsAdapter.Letter letter = new IMContactsAdapter.Letter(str);
                    if (sortUsers.containsKey(letter)) {
                        result.put(letter, sortUsers.get(letter));
                    }
                }
                sortUsers.clear();
                sortUsers = result;
            }
            // An empty result is passed on as null, not as an empty list.
            final List objs = sortUsers.isEmpty() ? null : mAdapter.convertMapToList(sortUsers);
            // Results are handed to the main thread because the list and footers may only be
            // changed there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateContactSuccess(objs, isAfterSync);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateContactFail(isAfterSync);
                }
            });
        }
    }

    public void showAllContact(List<Object> objs) {
        // The empty footer depends on the adapter's count after the refresh, so it is checked
        // afterwards.
        mAdapter.cleanAndRefresh(objs);
        if (mAdapter.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * 更新联系人列表（整合联系人分组）
     */
    public void updateContactSuccess(List<Object> objs, boolean isAfterSync) {
        mObjs = objs;
        // With a query active, the new data is filtered again instead of replacing the visible
        // results.
        if (TextUtils.isEmpty(mSearchContent)) {
            showAllContact(objs);
        } else {
            search(mSearchContent);
        }
        // hasLoading and the toast are reached only when a refresh or loading footer was showing;
        // a silent reload, such as from onResume, changes neither.
        if (mPullToRefresh.isRefreshing() || mIsLoadingShow) {
            if (mPullToRefresh.isRefreshing()) {
                mPullToRefresh.setRefreshing(false);
            }
            if (mIsLoadingShow) {
                hideLoadingView();
            }
            // Only a reload triggered by the sync broadcast reports success to the user.
            if (isAfterSync) {
                CToastUtil.toastShort(getContext(), "更新成功");
            }
            hasLoading = true;
        }
    }

    public void updateContactFail(boolean isAfterSync) {
        if (mPullToRefresh.isRefreshing() || mIsLoadingShow) {
            if (mPullToRefresh.isRefreshing()) {
                mPullToRefresh.setRefreshing(false);
            }
            if (mIsLoadingShow) {
                hideLoadingView();
            }
            // A failed sync before any load has finished falls back to whatever the local database
            // holds, so the list is not left blank.
            if (isAfterSync) {
                CToastUtil.toastShort(getContext(), "更新失败");
                if (!hasLoading) {
                    updateContactsAsync(false);
                }
            }
            hasLoading = true;
        }
    }

    private void initHeaderView(LayoutInflater inflater) {
        // Padding matches ChildHolder so the header rows line up with contact rows.
        Resources resource = getResources();
        int left = resource.getDimensionPixelSize(R.dimen.default_user_margin_horizontal);
        int right = resource.getDimensionPixelSize(R.dimen.default_contact_margin_right);
        int top = resource.getDimensionPixelSize(R.dimen.default_user_margin_vertical);

        View header2 = inflater.inflate(R.layout.im_contacts_child_item, null);
        ImageView iv2 = (ImageView) header2.findViewById(R.id.iv_portrait);
        TextView tv2 = (TextView) header2.findViewById(R.id.tv_username);
        View line2 = header2.findViewById(R.id.divider_line);
        iv2.setImageResource(R.drawable.ic_course_list);
        if (isChoiceMode()) {
            line2.setVisibility(View.INVISIBLE);
        }
        tv2.setText("按课程找人");
        header2.setBackgroundResource(R.drawable.msl_item_n_bg);
        header2.setPadding(left, top, right, 0);
        // The course header is always added; the study-group header only outside choice mode, so
        // the header count is 1 or 2, which the click and side-bar offsets rely on.
        mListView.addHeaderView(header2);
        header2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoiceMode()) {
                    // Started from the activity with request code 10, so the picked result returns
                    // to the activity, not to this fragment.
                    getActivity().startActivityForResult(IMCourseGroupActivity.getStartIntent(getActivity(), isChoiceMode()), 10);
                } else {
                    getActivity().startActivity(IMCourseGroupActivity.getStartIntent(getActivity(), isChoiceMode()));
                }
            }
        });
        if (!isChoiceMode()) {
            View header1 = inflater.inflate(R.layout.im_contacts_child_item, null);
            ImageView iv1 = (ImageView) header1.findViewById(R.id.iv_portrait);
            TextView tv1 = (TextView) header1.findViewById(R.id.tv_username);
            View line1 = header1.findViewById(R.id.divider_line);
            iv1.setImageResource(R.drawable.ic_study_group);
            tv1.setText("学习群组");
            header1.setBackgroundResource(R.drawable.msl_item_n_bg);
            line1.setVisibility(View.INVISIBLE);
            header1.setPadding(left, top, right, 0);
            mListView.addHeaderView(header1);
            header1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), IMStudyGroupActivity.class));
                }
            });
        }
    }

    /**
     * 初始化联系人为空的页面
     */
    private void initEmptyView() {
        mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.im_content_empty, null);
    }

    /**
     * 显示联系人为空的页面
     */
    private void showEmptyView() {
        if (mEmpty == null) {
            initEmptyView();
        }
        // All four footers are removed first so that at most one footer shows at a time; the same
        // pattern appears in each show method below.
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
            mListView.removeFooterView(mLoading);
            mListView.removeFooterView(mSearchEmptyView);
        }
        // Added as not selectable, so the item click listener never receives the footer.
        mListView.addFooterView(mEmpty, null, false);
    }

    /**
     * 隐藏联系人为空的页面
     */
    private void hideEmptyView() {
        mListView.removeFooterView(mEmpty);
    }

    /**
     * 初始化无网络连接页面
     */
    private void initNoInternetView() {
        mNoInternet = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_internet, null);
        mNoInternet.setOnClickListener(this);
    }

    /**
     * 显示无网络连接页面
     */
    private void showNoInternetView() {
        if (mNoInternet == null) {
            initNoInternetView();
        }
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
            mListView.removeFooterView(mLoading);
            mListView.removeFooterView(mSearchEmptyView);
        }
        mListView.addFooterView(mNoInternet, null, false);
    }

    /**
     * 隐藏无网络连接页面
     */
    private void hideNoInternetView() {
        mListView.removeFooterView(mNoInternet);
    }

    /**
     * 初始化加载页面
     */
    private void initLoading() {
        mLoading = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, null);
    }

    /**
     * 显示加载页面
     */
    private void showLoadingView() {
        if (mLoading == null) {
            initLoading();
        }
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
            mListView.removeFooterView(mLoading);
            mListView.removeFooterView(mSearchEmptyView);
        }
        mListView.addFooterView(mLoading, null, false);
        // Pull-to-refresh is off while the loading footer shows, so only one load indicator is
        // visible.
        mPullToRefresh.setRefreshEnable(false);
        mIsLoadingShow = true;
    }

    private void hideLoadingView() {
        mListView.removeFooterView(mLoading);
        // Choice mode keeps pull-to-refresh off, matching initView.
        if (!isChoiceMode()) {
            mPullToRefresh.setRefreshEnable(true);
        }
        mIsLoadingShow = false;
    }

    /**
     * 初始化联系人搜索为空的页面
     */
    private void initSearchEmptyView() {
        mSearchEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.im_search_content_empty, null);
    }

    /**
     * 显示联系人搜索为空的页面
     */
    private void showSearchEmptyView() {
        if (mSearchEmptyView == null) {
            initSearchEmptyView();
        }
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
            mListView.removeFooterView(mLoading);
            mListView.removeFooterView(mSearchEmptyView);
        }
        mListView.addFooterView(mSearchEmptyView, null, false);
    }

    /**
     * 隐藏联系人搜索为空的页面
     */
    private void hideSearchEmptyView() {
        mListView.removeFooterView(mSearchEmptyView);
    }

    @Override
    public void onClick(View v) {
        int id1 = v.getId();
        // Only the no-network footer reacts, and only once a connection exists.
        if (id1 == R.id.layout_no_internet && NetworkUtil.isNetworkConnected(getContext())) {
            getContacts();
        }
    }

    /**
     * Requests a sync whose result arrives through the on_imc broadcast; the pool task is a
     * fallback in case that takes longer than 20 s.
     */
    private void getContacts() {
        CommonIMService.getInstance().doSyncContact();
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20 * 1000);
                    // After the wait the fragment may already be gone, so nothing more is done if
                    // its activity is null or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Each indicator still showing after 20 s is cleared through the handler,
                    // since this runs on a pool thread.
                    if (mPullToRefresh.isRefreshing()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefresh.setRefreshing(false);
                                L.debug("refresh contact timeout");
                            }
                        });
                    }
                    if (mIsLoadingShow) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingView();
                                L.debug("refresh contact timeout");
                            }
                        });
                    }
                    // If nothing was ever shown, the database is read directly on this background
                    // thread, which then posts its own result.
                    if (mAdapter.isEmpty()) {
                        updateContacts(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sync results from the IM service: "key_result" true reloads from the database and reports
     * success; false or missing goes to the failure path with a toast.
     */
    protected BroadcastReceiver on_imc = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = intent.getBooleanExtra("key_result", false);
            if (isSuccess) {
                updateContactsAsync(true);
            } else {
                updateContactFail(true);
            }
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered on the IM service's broadcast manager, not the system one, so only that
        // manager's "ON_NCU" broadcasts reach the receiver.
        CommonIMService.getInstance().getBroadcastManager().registerReceiver(on_imc, new IntentFilter("ON_NCU"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonIMService.getInstance().getBroadcastManager().unregisterReceiver(on_imc);
    }

    public void resetDb() {
        // Reopens the database handle used by later reloads and searches.
        mDb = ImDbI.loadDb_(getActivity());
    }

    /**
     * Runs the query on the calling thread. A non-empty key hides the side bar and shows matches
     * under one "我关注的人" group with the key highlighted. An empty key restores mObjs and clears the
     * highlight.
     */
    public void search(String key) {
        mSearchContent = key;
        if (TextUtils.isEmpty(key)) {// 当搜索条件为空，则显示 我关注的人
            mSB.setVisibility(View.VISIBLE);
            hideSearchEmptyView();
            mAdapter.setKey(null);
            showAllContact(mObjs);
        } else {
            mSB.setVisibility(View.GONE);
            try {
                List<User> target;
                List<ImDbUser.User> user = mDb.listFavoriteUsers(key);
                List<Object> objs = new ArrayList<>();
                // With no match objs stays empty, so the adapter is empty and the search-empty
                // footer is shown.
                if (!CommonUtil.isEmpty(user)) {
                    target = new ArrayList<>();
                    for (ImDbUser.User u : user) {
                        target.add(u.toUserBean());
                    }
                    user.clear();
                    objs.add(new IMContactsAdapter.Letter("我关注的人"));
                    objs.addAll(target);
                }
                mAdapter.setKey(key);
                mAdapter.refresh(objs);
                if (mAdapter.isEmpty()) {
                    showSearchEmptyView();
                } else {
                    hideSearchEmptyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeSelect(User user) {
        super.removeSelect(user);
        // Outside choice mode there are no check marks, so no redraw is needed.
        if(isChoiceMode()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addSelect(User user) {
        super.addSelect(user);
        // Redraw so the check marks reflect the new selection.
        if(isChoiceMode()) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
