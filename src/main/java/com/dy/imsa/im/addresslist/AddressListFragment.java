/*
 * A fragment that shows the address book as an expandable list of groups and their entries, in
 * either a normal mode or a search mode chosen by the "isSearchMode" argument. Normal mode loads
 * the whole list when created and on pull-to-refresh. Search mode waits for onSearch to give it a
 * keyword, then highlights matches and expands every group. Each full result is turned into groups
 * on a thread pool and posted back to the list view, which refreshes the adapter and picks the
 * empty, content or no-internet view. Load-more rows inside a group fetch that group's next page,
 * a friend-deletion broadcast reloads everything, and chat results can rename an entry.
 */
package com.dy.imsa.im.addresslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dy.imsa.R;
import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.bean.AddressGroup;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IM;
import com.dy.imsa.im.IMSearchActivity;
import com.dy.imsa.ui.activity.SearchFriendActivity;
import com.dy.imsa.ui.fragment.ContentFragment;
import com.dy.imsa.ui.support.DeleteFriendAction;
import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.util.handler.NumberPager;
import com.dy.imsa.view.LoadStateItemView;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 通访录列表
 */
public class AddressListFragment extends ContentFragment implements View.OnClickListener, IMSearchActivity.OnSearchListener {

    /**
     * Pull-to-refresh wrapper around the list; refreshing is switched off in search mode.
     */
    PullToRefreshLayout mPullToRefresh;
    ExpandableListView mListView;
    AddressListApi mAddressListApi;
    AddressListAdapter mAdapter;
    /**
     * Shared paging for full loads: page 1, 30 per page. Its page size is sent with every full
     * request, and it is also passed when building the groups.
     */
    NumberPager mPager;
    /**
     * Set from the arguments in onCreate; it decides the layout, the title, the search button,
     * pull-to-refresh and whether groups are expanded after a load.
     */
    boolean mIsSearchMode;
    boolean mIsAsTeacher; //是否是老师
    /**
     * Last search keyword, or null in normal mode. onRetry and the chat result code 1 reuse it, so
     * a reload repeats the same query.
     */
    String mKeyword;
    /**
     * The study-group entry last opened for chat, kept so onActivityResult can rename it. Only
     * StudyGroup clicks set it.
     */
    AddressChild mOnClickAddressChild;

    /**
     * The flag goes into the arguments bundle and is read back in onCreate.
     */
    public static AddressListFragment newInstance(boolean isSearchMode) {
        AddressListFragment fragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSearchMode", isSearchMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_address_list;
    }

    @Override
    public int getLayoutResId() {
        // Search mode uses a different outer layout from the normal one.
        return mIsSearchMode ? R.layout.fragment_im_content_top : R.layout.fragment_im_content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mIsSearchMode keeps its default false, so the fragment behaves as the
        // normal list.
        if (getArguments() != null) {
            mIsSearchMode = getArguments().getBoolean("isSearchMode");
        }
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment rather than its view.
        registerDeleteFriend();
    }

    @Override
    public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initDatas must come first, because initViews and refresh use the API object and pager it
        // creates, and refresh also needs the adapter built in initViews.
        initDatas();
        initViews();

        // Loading is shown in both modes, but only normal mode starts a request here; search mode
        // stays in loading until onSearch runs.
        showLoading();
        if (!mIsSearchMode) {
            refresh();
        }
    }

    private void initViews() {
        View im_btn_search = findViewById(R.id.im_btn_search);
        if (mIsSearchMode) {
            hideTitle();
            im_btn_search.setVisibility(View.GONE);
        } else {
            setTitle("通讯录");
            im_btn_search.setVisibility(View.VISIBLE);
            im_btn_search.setOnClickListener(this);
        }

        // The add-friend button is shown in both modes and handled in onClick.
        ImageView btnRight = (ImageView) findViewById(R.id.btn_right);
        btnRight.setImageResource(R.drawable.ic_add_friend_black);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ExpandableListView) findViewById(R.id.list_view);
        // The adapter starts empty, and each successful full load replaces its groups through
        // mAdapter.refresh.
        mAdapter = new AddressListAdapter(getContext(), new ArrayList<AddressGroup>());
        mListView.setAdapter(mAdapter);

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                AddressChild addressChild = mAdapter.getChild(groupPosition, childPosition);
                AddressGroup addressGroup = mAdapter.getGroup(groupPosition);

                // Type 0 is a normal entry, and any other type is treated as a load-more row for
                // its group.
                int type = mAdapter.getChildType(addressChild);
                if (type == 0) {
                    onClickAddressChild(v, addressGroup, addressChild, groupPosition, childPosition);
                } else {
                    onClickAddressChildLoad(v, addressGroup, addressChild, groupPosition, childPosition);
                }

                L.debug("child Click, type : {}", type);
                // Returning true marks the click as handled.
                return true;
            }
        });

        if (mIsSearchMode) {
            mAdapter.setHighLightColor(ThemeUtil.getThemeColor(getContext()));
            mPullToRefresh.setRefreshEnable(false);

            // Any touch on the list hides the keyboard; returning false lets scrolling and clicks
            // carry on as usual.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtil.hideKeyBoard(getActivity());
                    return false;
                }
            });
        } else {
            mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    private void initDatas() {
        mAddressListApi = new AddressListApi();
        mIsAsTeacher = AppUserData.isLoginByTeacher(getContext());
        mPager = new NumberPager(1, 30);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_btn_search) {
            IMSearchActivity.start(getActivity(), false, 6);
        } else if (id == R.id.btn_right) {
            startActivity(SearchFriendActivity.getSearchIntent(getActivity()));
        }
    }

    @Override
    public void onRetry() {
        showLoading();
        // Repeats the last query; in normal mode mKeyword is null, so the full list is requested.
        refresh(mKeyword);
    }

    @Override
    public void onSearch(String keyword) {
        showLoading();
        // The keyword is stored before the request so that later retries and reloads use it.
        mKeyword = keyword;
        refresh(keyword);
    }

    private void refresh() {
        refresh(null);
    }

    private void refresh(String keyword) {
        // The adapter uses this key for highlighting; null clears any highlight.
        mAdapter.setSearchKey(keyword);
        mAddressListApi.listAllAddressList(mPager.getPageSize(), keyword, mIsAsTeacher, new GsonCallBack<HResult<AddressList>>() {
            @Override
            public void onNext(HResult<AddressList> hResult, boolean isCache) throws Exception {
                // Cached results are ignored, so only a network response changes the list.
                if (!isCache)
                    handleAddressList(hResult, false);
            }

            @Override
            public void onComplete() throws Exception {
                // Stops the pull-to-refresh spinner when the request completes.
                mPullToRefresh.setRefreshing(false);
            }

            @Override
            public void onError(HResult<AddressList> hResult, Throwable e) throws Exception {
                // A null result means no response at all. A non-null one goes through
                // handleAddressList with isError set, which shows the no-internet view without a
                // toast if the result is not a success.
                if (hResult == null) {
                    showNoInternet();
                } else {
                    handleAddressList(hResult, true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 renames the clicked group entry, and code 1 reloads with the current
        // keyword.
        if (requestCode == IM.REQUEST_CODE_CHAT) {
            if (resultCode == 2) {

                if (mOnClickAddressChild != null) {
                    String name = data.getStringExtra("name");
                    String id = data.getStringExtra("id");
                    if (name != null && id != null) {
                        // The returned id must match the clicked entry's cid, so a result for a
                        // different chat does not rename it.
                        if (id.equals(mOnClickAddressChild.getCid())) {
                            mOnClickAddressChild.setTitle(name);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if (resultCode == 1) {
                refresh(mKeyword);
            }
        }
    }

    private void onClickAddressChild(View v, AddressGroup addressGroup, AddressChild addressChild, int groupPosition, int childPosition) {
        // User entries open the avatar handler and do not set mOnClickAddressChild. Only study
        // groups do.
        if (addressChild.getTarget() instanceof StudyGroup) {
            mOnClickAddressChild = addressChild;
            StudyGroup studyGroup = (StudyGroup) addressChild.getTarget();
            IM.chat(getActivity(), studyGroup.get_id(), studyGroup.toMsgG());
        } else if (addressChild.getTarget() instanceof User) {
            User user = (User) addressChild.getTarget();
            IM.clickUserAvatar(getActivity(), user, user.toMsgG(), addressChild.isTeacher(), false);
        }
    }

    private void onClickAddressChildLoad(View v, final AddressGroup addressGroup, final AddressChild addressChild, int groupPosition, int childPosition) {
        // Only views tagged with a LoadHolder are load rows that can be read here; anything else
        // is ignored.
        if (!(v.getTag() instanceof AddressListAdapter.LoadHolder))
            return;
        AddressListAdapter.LoadHolder loadHolder = (AddressListAdapter.LoadHolder) v.getTag();
        LoadStateItemView loadStateItemView = loadHolder.loadStateItemView;

        // 1: loading, 2: load failed
        int state = loadStateItemView.getCurrentState();
        // A tap on a row that is already loading is ignored, so the same page is not requested
        // twice.
        if (state == 1)
            return;

        // The row is marked loading before the request, so it shows progress at once and further
        // taps are blocked.
        updateLoadMoreState(addressChild, 1);

        String gid = addressGroup.getGid();
        // Each load-more child has its own pager, so groups page on their own, separate from
        // mPager.
        NumberPager pager = addressChild.getPager();
        mAddressListApi.listAddressList(gid, pager.getNextPage(), pager.getPageSize(), new GsonCallBack<HResult<AddressList>>() {
            @Override
            public void onNext(HResult<AddressList> hResult, boolean isCache) throws Exception {
                if (!isCache) {
                    if (hResult != null && hResult.isSuccess()) {
                        // The new page is merged into this group and child, and then the list is
                        // redrawn.
                        mAddressListApi.handleAddressListMore(addressGroup, addressChild, hResult.getData(), mIsAsTeacher);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        updateLoadMoreState(addressChild, 2);
                    }
                }
            }

            @Override
            public void onComplete() throws Exception {}

            @Override
            public void onError(HResult<AddressList> hResult, Throwable e) throws Exception {
                // Failure sets state 2. Only state 1 blocks taps, so the user can tap the row
                // again to retry.
                updateLoadMoreState(addressChild, 2);
            }
        });
    }

    private void updateLoadMoreState(AddressChild addressChild, int state) {
        // The state is kept on the model rather than the view, because list rows are reused;
        // notifyDataSetChanged redraws them from it.
        addressChild.setState(state);
        mAdapter.notifyDataSetChanged();
    }

    private void handleAddressList(final HResult<AddressList> hResult, boolean isError) {
        if (hResult == null || !hResult.isSuccess()) {
            // The no-internet view appears for any failed result; the "加载失败" toast only for one
            // delivered through onNext.
            showNoInternet();
            if (!isError) {
                CToastUtil.toastShort(getContext(), "加载失败");
            }
            return;
        }

        // Building the groups runs on a pool thread. The adapter and view-state updates are posted
        // back to the list view's UI thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                final List<AddressGroup> list = mAddressListApi.getAddressGroupList(mPager, hResult.getData(), mIsAsTeacher);

                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.refresh(list);

                        if (mIsSearchMode) {
                            // In search mode every group is opened so that all matches can be seen
                            // without tapping.
                            expandAllGroup();
                        }

                        // The choice between empty and content comes from the adapter after it has
                        // been refreshed.
                        if (mAdapter.isEmpty()) {
                            showEmpty();
                        } else {
                            showContent();
                        }
                    }
                });
            }
        });
    }

    private void expandAllGroup() {
        if (mAdapter.isEmpty())
            return;
        // Expands each group index from 0 up to the current group count.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }


    private void registerDeleteFriend() {
        mReceiver = new MReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, DeleteFriendAction.getBroadcastFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
    }

    private MReceiver mReceiver;

    /**
     * Any broadcast matching the delete-friend filter calls refresh() with no keyword, which
     * reloads the unfiltered list and clears the search highlight.
     */
    private class MReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

}
