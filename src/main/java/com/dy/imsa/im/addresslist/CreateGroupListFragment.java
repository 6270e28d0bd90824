/*
 * Shows the address-book groups used when creating a group chat, in choice mode, and lets the user
 * tick users in them or load more members of a group. initContent builds the API and pager, then
 * the views, then starts the first request, because the refresh callbacks read all of them. Each
 * server page goes through handleAddressList, which builds the group list on a pool thread and
 * posts adapter and load-more changes back through the views. Clicks on user rows toggle the
 * shared selection and tell the choice listener; clicks on any other child row page in more
 * members of that one group.
 */
package com.dy.imsa.im.addresslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dy.imsa.R;
import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.bean.AddressGroup;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IM;
import com.dy.imsa.util.CommonUtil;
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

public class CreateGroupListFragment extends UserChoiceFragment {

    AddressListApi mAddressListApi;
    ExpandableListView mListView;
    AddressListAdapter mAdapter;
    PullToRefreshLayout mPullToRefresh;
    NumberPager mPager;

    /**
     * Builds and returns a separate fragment with choice mode on. The instance it is called on is
     * not changed.
     */
    public CreateGroupListFragment newInstance() {
        CreateGroupListFragment fragment = new CreateGroupListFragment();
        fragment.setIsChoiceMode(true);
        return fragment;
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_address_list;
    }



    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The order matters: refresh reads mAddressListApi and mPager, and its callbacks use
        // mPullToRefresh and mListView, so both init steps must run first.
        initDatas();
        initViews();
        showLoading();
        refresh();

    }

    private void initViews() {
        hideTitle();

        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ExpandableListView) findViewById(R.id.list_view);
        // The adapter starts with no groups. handleAddressList fills it after each successful
        // request.
        mAdapter = new AddressListAdapter(getContext(), new ArrayList<AddressGroup>(), this, true);
        mListView.setAdapter(mAdapter);



        dealStudentGroupAction();

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Type 0 is a user row. Every other type is treated as a load row, so new child
                // types must be checked here.
                AddressChild child = mAdapter.getChild(groupPosition, childPosition);
                AddressGroup group = mAdapter.getGroup(groupPosition);
                //加载类型
                int type = mAdapter.getChildType(child);
                if (type == 0) {
                    onClickAddressChild(v, group, child, groupPosition, childPosition);
                } else {
                    onClickAddressChildLoad(v, group, child, groupPosition, childPosition);
                }

                L.debug("child Click, type : {}", type);

                // Returning true consumes the click, so the list runs no default child-click
                // handling.
                return true;
            }
        });

        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyBoard(getActivity());
                // Returning false only hides the keyboard and lets the touch go on to the list for
                // scrolling and clicks.
                return false;
            }
        });

    }

    /**
     * 学生处理展开列表
     */
    private void dealStudentGroupAction() {
        // For students, group header taps are swallowed, so groups cannot be collapsed or expanded
        // by hand. handleAddressList expands the first group for them instead.
        if (ThemeUtil.isStudent(getActivity().getApplicationContext())) {
            mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

        }
    }

    /**
     * Rows that are not User targets are ignored. isSelect is read before the toggle, so the
     * listener gets the new state. For example, a user who was selected is removed and the
     * listener gets false.
     */
    private void onClickAddressChild(View v, AddressGroup group, AddressChild child, int gPosition, int cPosition) {
            //不可用
            if (!v.isEnabled()) return;

            if (child.getTarget() instanceof User) {
                User user = (User) child.getTarget();
                if (isChoiceMode()) {
                    boolean isSelect = isSelect(user);
                    if (isSelect) {
                        removeSelect(user);
                    } else {
                        addSelect(user);
                    }
                    if (getOnUserChoiceListener() != null) {
                        getOnUserChoiceListener().onUserChoice(!isSelect, user);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    IM.chat(getActivity(), user.getId());

                }
            }
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The page size this pager reports goes out with every request. handleAddressList also
     * compares it with the returned group count to decide whether load more stays on.
     */
    private void initDatas() {
        mAddressListApi = new AddressListApi();
        mPager = new NumberPager(1, 30);

    }

    @Override
    public void onRetry() {
        showLoading();
        refresh();
    }

    /**
     * Cached results are skipped, so only a fresh first page replaces the list. If the error has
     * no result, the no-internet view shows. If it has one, it goes through with isCache true, so
     * a failed result there shows nothing more.
     */
    private void refresh() {
        mAddressListApi.listCreateGroupList(isAsTeacher(), mPager.getFirstPage(), mPager.getPageSize(), new GsonCallBack<HResult<AddressList>>() {
            @Override
            public void onNext(HResult<AddressList> result, boolean isCache) throws Exception {
                if (!isCache) {
                    mPager.handlePage(true);//处理分页
                    handleAddressList(true, result, false);
                }

            }

            @Override
            public void onComplete() throws Exception {
                mPullToRefresh.setRefreshing(false);
            }

            @Override
            public void onError(HResult<AddressList> result, Throwable e) throws Exception {
                if (result == null) {
                    showNoInternet();
                } else {
                    handleAddressList(true, result, true);
                }
            }
        });
    }



    /**
     * Asks for the next page and appends it. A failure only shows a toast; the list already loaded
     * is kept.
     */
    private void loadMore() {
        mAddressListApi.listCreateGroupList(isAsTeacher(), mPager.getNextPage(), mPager.getPageSize(), new GsonCallBack<HResult<AddressList>>() {
            @Override
            public void onNext(HResult<AddressList> result, boolean isCache) throws Exception {
                if (!isCache) {
                    mPager.handlePage(false);//处理分页
                    handleAddressList(false, result, false);
                }
            }

            @Override
            public void onComplete() throws Exception {
                mPullToRefresh.setLoading(false);
            }

            @Override
            public void onError(HResult<AddressList> result, Throwable e) throws Exception {
                CToastUtil.toastShort(getContext(), "请求失败");
            }
        });

    }

    /**
     * 通讯录中 加载二级列表
     * @param v
     * @param group
     * @param child
     * @param gPosition
     * @param cPosition
     */
    private void onClickAddressChildLoad(View v, AddressGroup group, AddressChild child, int gPosition, int cPosition) {
        // State 1 means this group's load is in progress, so repeat taps are ignored until it
        // ends. The row moves to 1 before the request and to 2 on any failure. On success
        // handleCreateGroupListMore merges the page into the group and child, using the child's
        // own pager.
        if (v.getTag() instanceof AddressListAdapter.LoadHolder) {
            AddressListAdapter.LoadHolder holder = (AddressListAdapter.LoadHolder) v.getTag();
            LoadStateItemView loadStateItemView = holder.loadStateItemView;
            //加载状态
            if (loadStateItemView.getCurrentState() != 1) {
                updateLoadMoreState(child, 1);
                //加载更多
                String gid = group.getGid();
                NumberPager pager = child.getPager();
                mAddressListApi.listCreateGroupList(gid, pager.getNextPage(), pager.getPageSize(), new GsonCallBack<HResult<AddressList>>() {
                    @Override
                    public void onNext(HResult<AddressList> result, boolean isCache) throws Exception {
                        if (!isCache) {
                            if (result != null && result.isSuccess()) {
                                mAddressListApi.handleCreateGroupListMore(group, child, result.getData());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                updateLoadMoreState(child, 2);
                            }
                        }
                    }

                    @Override
                    public void onComplete() throws Exception {

                    }

                    @Override
                    public void onError(HResult<AddressList> result, Throwable e) throws Exception {
                        updateLoadMoreState(child, 2);
                    }
                });

            }

        }

    }

    /**
     * 更新加载更多状态
     * @param child
     * @param state
     */
    private void updateLoadMoreState(AddressChild child, int state) {
        // The model state changes first, then the adapter is notified, so the load row redraws
        // with the new state.
        child.setState(state);
        mAdapter.notifyDataSetChanged();
    }






    /**
     * Only a successful result is processed, and its group list is built off the main thread. A
     * failure shows no-internet and a toast only when isCache is false, so failed results passed
     * from onError stay silent.
     */
    private void handleAddressList(final boolean isRefresh, final HResult<AddressList> result, final boolean isCache) {
        if (result != null && result.isSuccess()) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final AddressList addressList = result.getData();
                    final List<AddressGroup> addressGroups = mAddressListApi.getCreateGroupList(mPager, addressList);//获取分组列表

                    //处理加载更多
                    if (addressList != null && !CommonUtil.isEmpty(addressList.getMix_group())) {
                        // Load more stays on only when a full page came back. With a page size of
                        // 30, 30 groups keep it on and 12 turn it off. An empty or null mix_group
                        // leaves the setting as it was.
                        final boolean loadEnable = addressList.getMix_group().size() >= mPager.getPageSize();
                        mPullToRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefresh.setLoadEnable(loadEnable);
                            }
                        });
                    }

                    // The adapter and the views are changed inside posted runnables because this
                    // code runs on a pool thread.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh replaces every group. A load-more page is appended after
                            // the existing ones.
                            if (isRefresh) {
                                mAdapter.refresh(addressGroups);
                            } else {
                                mAdapter.getGroups().addAll(addressGroups);
                                mAdapter.notifyDataSetChanged();
                            }

                            if (mAdapter.isEmpty()) {
                                showEmpty();
                            } else {
                                showContent();
                            }

                            //如果是学生端直接展开第一组
                            if (ThemeUtil.isStudent(getActivity().getApplicationContext())) {
                                if (mAdapter.getGroupCount() > 0) {
                                    mListView.expandGroup(0);
                                }

                            }

                        }
                    });
                }
            });

        } else if (!isCache) {
            showNoInternet();
            CToastUtil.toastShort(getContext(), "加载失败");
        }
    }

}
