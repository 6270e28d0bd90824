/*
 * Shows the members of one study group, loaded page by page from AddressListApi and drawn by
 * GroupMemberAdapter. getInstance stores the group id in the arguments, and initContent reads it
 * back and builds the views through UserSearchFragment.initView. Unless the fragment is in search
 * mode, initContent then requests the first page. Each response goes through handleGroupUsers,
 * which maps the group's user ids to users and passes the master id to the adapter. It then
 * replaces or appends rows and enables further loading only when a full page arrived.
 */
package com.dy.imsa.im.addresslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberFragment extends UserSearchFragment implements View.OnClickListener {
    private GroupMemberAdapter mAdapter;
    private AddressListApi mAddressListApi;
    private String mGid;

    /**
     * Delegates with the group's id, so the group must be non-null.
     */
    public static GroupMemberFragment getInstance(StudyGroup group) {
        return getInstance(group.get_id());
    }

    public static GroupMemberFragment getInstance(String gid) {
        GroupMemberFragment fragment = new GroupMemberFragment();

        Bundle args = new Bundle();
        args.putString("gid", gid);
        fragment.setArguments(args);

        return fragment;
    }
    
    /**
     * Rebinding on resume lets rows re-read choice state, which lives in static maps shared with
     * other UserChoiceFragment instances and may have changed in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_listview_refresh;
    }

    @Override
    public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mGid = getArguments().getString("gid");
        // Without a group id the hosting activity is asked to finish, but the rest of this method
        // still runs.
        if(mGid == null) {
            getActivity().finish();
        }
        
        
        // initView must run before the adapter and scroll listener are set, because it creates the
        // list view, the pull-to-refresh layout and the pager used below.
        hideTitle();
        
        initView();
        
        // Passing this fragment as the callback lets the adapter read the search key and selection
        // state, and it makes the adapter load the current user's id.
        mAdapter = new GroupMemberAdapter(getActivity(), new ArrayList<User>(), this);
        getListView().setAdapter(mAdapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This shows the loading footer once the last visible row is three or fewer from
                // the end. For example, with 20 rows it triggers from the last visible position
                // 17.
                if (!mAdapter.isEmpty()
                        && getListView().getLastVisiblePosition() >= getListView().getCount() - 3) {
                    getPullToRefresh().setLoading(true);
                }
            }
        });

        mAddressListApi = new AddressListApi();

        // In search mode nothing is loaded until onSearch supplies a key.
        if (!isSearchMode()) {
            searchByService(getPager().getFirstPage());
        }
    }

    @Override
    public void onClick(View v) {

    }

    // do search
    // **********************************************************
    @Override
    public void searchByService(int pageNo) {
        // Only the first page shows the full-screen loading view; later pages rely on the loading
        // footer.
        final boolean isFirstPage = pageNo == getPager().getFirstPage();
        if (isFirstPage) {
            showLoading();
        }

        mAddressListApi.listGroupUsers(getSearchKey(), mGid, pageNo, getPager()
                .getPageSize(), new GsonCallBack<HResult<AddressList>>() {
            @Override
            public void onNext(HResult<AddressList> result, boolean cached) {
                // Cached results are ignored here, so only fresh server data reaches
                // handleGroupUsers with fromCache false.
                if (!cached) {
                    handleGroupUsers(isFirstPage, result, false);
                }
            }

            @Override
            public void onComplete() {
                stopRefresh();
            }

            @Override
            public void onError(HResult<AddressList> result, Throwable e) {
                // On a first-page failure a non-null result is still shown, flagged as fromCache
                // so the pager is not updated; any other failure shows the no-internet view.
                if (isFirstPage && result != null) {
                    handleGroupUsers(isFirstPage, result, true);
                } else {
                    showNoInternet();
                }
            }
        });
    }

    /**
     * Only fresh data (fromCache false) is passed to getPager().handlePage, so a fallback result
     * from onError leaves the pager alone.
     */
    private void handleGroupUsers(boolean isFirstPage, HResult<AddressList> result, boolean fromCache) {
        if (result != null) {
            if (result.isSuccess() && result.getData() != null) {
                if (!fromCache) {
                    getPager().handlePage(isFirstPage);
                }
                
                AddressList addressList = result.getData();
                List<User> users = null;
                StudyGroup studyGroup = addressList.getGroupUser();
                // Without a group in the response, users stays null and becomes an empty list, so
                // a first page then clears the adapter.
                if(studyGroup != null) {
                    users = User.getUsers(addressList, studyGroup.getGroupUserIds());
                    String masterId = studyGroup.getMaster();
                    mAdapter.setMasterUser(masterId);
                }
                
                if(users == null) {
                    users = new ArrayList<>();
                }
                
                if (isFirstPage) {
                    mAdapter.refresh(users);
                } else {
                    mAdapter.addAll(users);
                }
                
                // A short page ends paging: with a page size of 20, 20 users keep loading enabled,
                // while 12 users disable it.
                getPullToRefresh().setLoadEnable(users.size() >= getPager().getPageSize());
            }
        }
        // This check also runs when result is null or unsuccessful, so the view reflects whatever
        // the adapter already holds.
        if (mAdapter.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }
    }

    /**
     * Clears both the refresh spinner and the loading footer; onComplete calls it after every
     * request.
     */
    public void stopRefresh() {
        getPullToRefresh().setRefreshing(false);
        getPullToRefresh().setLoading(false);
    }

    @Override
    public ArrayList<User> getLocalResult() {
        return null;
    }
    
    @Override
    public CommonAdapter<User> getAdapter() {
        return mAdapter;
    }
}
