/*
 * Lists the members of one course group or study group in a paged list with pull-to-refresh and
 * load-more, and either opens a chat with a tapped member or, in choice mode, toggles that
 * member's selection. getData builds the query for whichever group was passed in, and its callback
 * hands cached and network JSON to handleData. handleData updates the page counter and forwards to
 * the course or study parser. Those parsers replace the list on page one and append to it
 * otherwise, then decide whether more pages may be loaded. Empty and no-network states are shown
 * as list footers, at most one at a time.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class IMGroupMemberFragment extends IMUserChoiceFragment
        implements View.OnClickListener {

    private boolean isLoadFail;
    /**
     * Whether the response being handled belongs to page one; handleData and both parsers read it
     * to choose between replacing mUsers and appending to it.
     */
    private boolean isFirstPage ;

    private CourseGroup mCourseGroup;
    private StudyGroup mStudyGroup;

    private PullToRefreshLayout mPullToRefresh;
    private ListView mListView;

    private ArrayList<User> mUsers;
    private IMGroupMemberAdapter mAdapter;

    private View mEmpty;
    private View mNoInternet;

    private View mLoading;
    private View mSearch;
    private TextView mNext;

    /**
     * Page numbers start at 1; first load, pull-to-refresh and the no-network retry all ask for
     * this page to get a fresh list.
     */
    private final int mPageNoStart = 1;
    @SuppressWarnings("FieldCanBeLocal")
    private final int mPageSize = 30;
    /**
     * Last page confirmed by a network response, never by a cached one; load-more requests mPageNo
     * + 1. For example, after pages 1 and 2 succeed it is 2, and the next load asks for page 3.
     */
    private int mPageNo;
    private String mNextAndCount;

    public IMGroupMemberFragment() {
        isLoadFail = false;
        isFirstPage = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_group_member_fragment;
    }

    /**
     * Either argument may be null and is then left out of the arguments; initView finishes the
     * host activity when neither is present.
     */
    public static IMGroupMemberFragment getInstance(CourseGroup courseGroup, StudyGroup studyGroup) {
        IMGroupMemberFragment fragment = new IMGroupMemberFragment();
        Bundle bundle = new Bundle();
        if (courseGroup != null) {
            bundle.putSerializable("courseGroup", courseGroup);
        }
        if (studyGroup != null) {
            bundle.putSerializable("studyGroup", studyGroup);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isCourseGroup() {
        return mCourseGroup != null;
    }

    private boolean isStudyGroup() {
        return mStudyGroup != null;
    }

    /**
     * Rebinds the rows on return so each one shows the current data and selection state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mCourseGroup = (CourseGroup) getArguments().getSerializable("courseGroup");
        mStudyGroup = (StudyGroup) getArguments().getSerializable("studyGroup");

        // The course group takes precedence for the title when both groups are present.
        if (mCourseGroup != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(mCourseGroup.getTitle());
        } else if (mStudyGroup != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(mStudyGroup.getName());
        } else {
            getActivity().finish();
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        mLoading = findViewById(R.id.layout_loading);

        mSearch = findViewById(R.id.im_btn_search);
        mSearch.setOnClickListener(this);

        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);

        mListView = (ListView) findViewById(R.id.list_view);

        mUsers = new ArrayList<>();
        mAdapter = new IMGroupMemberAdapter(getActivity(), mUsers, this);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getCount includes footer views. It fires once the last visible row is three or
                // fewer from the end. With 30 rows and no footer, that is from position 27.
                if (!mAdapter.isEmpty() && mListView.getLastVisiblePosition()
                        >= mListView.getCount() - 3) {
                    mPullToRefresh.setLoading(true);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Disabled rows are ignored. In choice mode a tap toggles the user's selection and
                // rebinds the rows so the check mark updates; otherwise it opens a chat with that
                // user.
                if (view.isEnabled()) {
                    User user = mAdapter.getItem(position);
                    if (user != null) {
                        if (isChoiceMode()) {
                            if (isSelect(user)) {
                                removeSelect(user);
                            } else {
                                addSelect(user);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            IM.chat(getActivity(), user.getId());
                        }
                    }
                }
            }
        });

        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Context context = getContext();
                // With no connection no request is made, so no callback will stop the refresh
                // spinner; it is stopped here instead.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    CToastUtil.toastShort(IMGroupMemberFragment.this.getContext(), "请求失败, 请检查网络");
                    mPullToRefresh.setRefreshing(false);
                } else {
                    getData(mPageNoStart);
                }
            }
        });

        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {

                // Asks for the page after the last one the network confirmed; mPageNo only
                // advances when that response succeeds, so a failed load asks for the same page
                // again.
                getData(mPageNo + 1);
            }
        });

        // Load-more stays off until a first network page shows that more members exist.
        mPullToRefresh.setLoadEnable(false);

        getData(mPageNoStart);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.layout_no_internet) {
            boolean isConnected = NetworkUtil.isNetworkConnected(getContext());
            if (isConnected) {
                getData(mPageNoStart);
            }
        } else if (id == R.id.im_btn_search) {
            // The loaded members are handed to search only when load-more is off and there are at
            // most 500 of them; otherwise null is passed.
            if (!mPullToRefresh.isLoadEnable() && mUsers.size() <= 500) {
                IMSearchActivity.start(getActivity(), mCourseGroup, mStudyGroup, mUsers, isChoiceMode());
            } else {
                IMSearchActivity.start(getActivity(), mCourseGroup, mStudyGroup, null, isChoiceMode());
            }
        } else if (id == R.id.tv_right) {
            // Confirms the choice by returning RESULT_OK with an empty intent and closing the
            // activity.
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void initEmptyView() {
        mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.im_content_empty, null);
    }

    private void showEmptyView() {
        if (mEmpty == null) {
            initEmptyView();
        }
        // Both footers are removed first so that at most one is attached; passing false to
        // addFooterView makes the footer not selectable. Showing the empty view also turns
        // load-more off.
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
        }
        mListView.addFooterView(mEmpty, null, false);
        mPullToRefresh.setLoadEnable(false);
    }

    private void hideEmptyView() {
        mListView.removeFooterView(mEmpty);
    }

    private void initNoInternetView() {
        mNoInternet = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_internet, null);
        mNoInternet.setOnClickListener(this);
    }

    private void showNoInternetView() {
        if (mNoInternet == null) {
            initNoInternetView();
        }
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
        }
        mListView.addFooterView(mNoInternet, null, false);
    }

    private void hideNoInternetView() {
        mListView.removeFooterView(mNoInternet);
    }

    /**
     * Fetches one page of members for the current group. Course groups send page, pageCount and
     * mode, which is 1, or 2 when isAsTeacher is set. Study groups send uPage and uPageCount.
     * Every page after the first also adds _hc_=NO.
     */
    private void getData(int pageNo) {

        // The callbacks set this field back to the page of the request that made them, since a
        // later getData call may have changed it in the meantime.
        final boolean firstPage = (pageNo == mPageNoStart);
        isFirstPage = firstPage;

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        if (isCourseGroup()) {
            params.add(new BasicNameValuePair("cids", mCourseGroup.get_id()));
            params.add(new BasicNameValuePair("page", pageNo + ""));
            params.add(new BasicNameValuePair("pageCount", mPageSize + ""));
            if (!isAsTeacher) {
                params.add(new BasicNameValuePair("mode", "1"));
            } else {
                params.add(new BasicNameValuePair("mode", "2"));
            }
        } else if (isStudyGroup()) {
            params.add(new BasicNameValuePair("gids", mStudyGroup.get_id()));
            params.add(new BasicNameValuePair("uPage", pageNo + ""));
            params.add(new BasicNameValuePair("uPageCount", mPageSize + ""));
        }
        if (pageNo != mPageNoStart) {
            params.add(new BasicNameValuePair("_hc_", "NO"));
        }
        String url;
        if (isCourseGroup()) {
            url = UrlConfig.getIMCourseGroupUrl();
        } else {
            url = UrlConfig.getIMStudyGroupUrl();
        }
        L.debug("url : {}", CommonUtil.getUrl(url, params));
        // onCache and onSuccess both feed handleData, and isCache tells it whether the body came
        // from the cache. Each callback first restores isFirstPage from the captured value.
        H.doGet(url, params, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {

                isFirstPage = firstPage;
                stopRefresh();
                // The no-network footer is shown when the list is empty, or when page one failed
                // with no response text. Otherwise the current rows stay on screen and only a
                // toast appears.
                if ((isFirstPage && s == null) || mAdapter.isEmpty()) {
                    showNoInternetView();
                } else {
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                isFirstPage = firstPage;
                handleData(s, false);
            }

            @Override
            public void onCache(CBase cBase, HResp hResp, String s) throws Exception {
                isFirstPage = firstPage;
                handleData(s, true);
            }
        });
    }

    /**
     * Parses a response holding an integer code and a data object; code 0 counts as success. On a
     * network success the page counter is set to 1 for page one, or else raised by one (for
     * example from 2 to 3), whatever page was requested. A nonzero code or any parse exception
     * goes to handleFail.
     */
    public void handleData(String data, boolean isCache) {

        try {

            JSONObject obj = new JSONObject(data);
            int code = obj.getInt("code");
            if (code == 0) {
                if (!isCache) {
                    if (isFirstPage) {
                        mPageNo = mPageNoStart;
                    } else {
                        mPageNo++;
                    }
                }
                isLoadFail = false;
                JSONObject objData = obj.getJSONObject("data");
                if (isCourseGroup()) {
                    handleCourseGroupData(objData, isCache);
                } else if (isStudyGroup()) {
                    handleStudyGroupData(objData, isCache);
                }
            } else {
                handleFail(isCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFail(isCache);
        }
        // After a network result the empty footer follows mUsers and the spinners stop. A cached
        // result leaves both alone, so the network result decides them.
        hideNoInternetView();
        if (!isCache) {
            if (CommonUtil.isEmpty(mUsers)) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            stopRefresh();
        }
    }

    /**
     * Reads the first course group in contact, the usr map from id to user and the relationship
     * map from id to string. Teachers go ahead of students only on page one, so later pages add
     * students only. After page one, load-more turns on when studentCount is above 30: 45 students
     * turns it on, 30 turns it off. After a later page it turns off once that page adds nobody or
     * mUsers reaches getCount.
     */
    public void handleCourseGroupData(JSONObject dataJson, boolean isCache) throws Exception {

        List<CourseGroup> cgs = GsonUtil.getInstance().fromJson(dataJson.getString("contact"),
                new TypeToken<ArrayList<CourseGroup>>() {
                }.getType());

        if (!CommonUtil.isEmpty(cgs)) {

            CourseGroup cg = cgs.get(0);
            Map<String, User> userMap = new Gson().fromJson(dataJson.getString("usr"),
                    new TypeToken<HashMap<String, User>>() {
                    }.getType());

            Map<String, String> friendshipMap = new Gson().fromJson(dataJson.getString("relationship"),
                    new TypeToken<HashMap<String, String>>() {
                    }.getType());

            ArrayList<User> users = new ArrayList<>();
            if (isFirstPage) {
                List<User> teachers = getUsers(userMap, friendshipMap, cg.getTeachers());
                if (!CommonUtil.isEmpty(teachers)) {
                    User.markTeachers(teachers);
                    users.addAll(teachers);
                }
            }
            ArrayList<User> students = getUsers(userMap, friendshipMap, cg.getStudents());
            if (!CommonUtil.isEmpty(students)) {
                User.markStudents(students);
                users.addAll(students);
            }

            if (isFirstPage) {
                mUsers = users;
            } else {
                mUsers.addAll(users);
            }

            mAdapter.refresh(mUsers);

            if (!isCache) {
                if (isFirstPage) {
                    if (mPageSize < cg.getStudentCount()) {
                        mPullToRefresh.setLoadEnable(true);
                        L.debug("user load more set on");
                    } else {
                        mPullToRefresh.setLoadEnable(false);
                        L.debug("user load more set off");
                    }
                } else {
                    if (CommonUtil.isEmpty(users) || mUsers.size() >= cg.getCount()) {
                        mPullToRefresh.setLoadEnable(false);
                        L.debug("user load more set off");
                    }
                }
            }
        } else if (!isCache) {
            mPullToRefresh.setLoadEnable(false);
            if (isFirstPage) {
                mAdapter.refresh(null);
            }
            L.debug("user load more set off");
        }
    }

    /**
     * First writes each relationship value onto the matching User in userMap, which changes those
     * map entries. Then it builds copies, made with new User(user), of the users named in ids, in
     * ids order, skipping ids the map lacks. It returns null rather than an empty list when ids,
     * the map or the result is empty, so callers test with CommonUtil.isEmpty.
     */
    public static ArrayList<User> getUsers(Map<String, User> userMap, Map<String, String> friendShipMap, List<String> ids) {

        if (friendShipMap != null && userMap != null) {
            for (String uid : friendShipMap.keySet()) {
                if (userMap.get(uid) != null) {
                    userMap.get(uid).setFriendship(friendShipMap.get(uid));
                }
            }
        }

        if (CommonUtil.isEmpty(ids) || CommonUtil.isEmpty(userMap)) {
            return null;
        }

        ArrayList<User> list = new ArrayList<>();
        for (String tid : ids) {
            User user = userMap.get(tid);
            if (user != null) {
                list.add(new User(user));
            }
        }
        return CommonUtil.isEmpty(list) ? null : list;
    }

    /**
     * Load-more is judged by how full each page is: a page of 30 or more users keeps it on, and
     * fewer turns it off. For example, 30 members and then 12 loads two pages and stops. Rows come
     * from the usr map's values, so their order is the HashMap's iteration order.
     */
    public void handleStudyGroupData(JSONObject objData, boolean isCache) throws Exception {

        Map<String, User> usersMap = new Gson().fromJson(objData.getString("usr"),
                new TypeToken<HashMap<String, User>>() {
                }.getType());

        if (!CommonUtil.isEmpty(usersMap)) {
            ArrayList<User> users = new ArrayList<>(usersMap.values());

            if (isFirstPage) {
                mUsers = users;
            } else {
                mUsers.addAll(users);
            }

            mAdapter.refresh(mUsers);
            if (!isCache) {
                if (isFirstPage) {
                    if (users.size() >= mPageSize) {
                        mPullToRefresh.setLoadEnable(true);
                        L.debug("user load more set on");
                    } else {
                        mPullToRefresh.setLoadEnable(false);
                        L.debug("user load more set off");
                    }
                } else {
                    if (CommonUtil.isEmpty(users) || users.size() < mPageSize) {
                        mPullToRefresh.setLoadEnable(false);
                        L.debug("user load more set off");
                    }
                }
            }
        } else if (!isCache) {
            // An empty map in a network response stops load-more and, on page one, clears both
            // mUsers and the adapter.
            mPullToRefresh.setLoadEnable(false);
            if (isFirstPage) {
                mUsers = new ArrayList<>();
                mAdapter.refresh(null);
            }
            L.debug("user load more set off");
        }
    }

    public void handleFail(boolean isCache) {

        if (!isCache) {
            CToastUtil.toastShort(getContext(), "请求失败");
        }
    }

    /**
     * Hides the initial loading layout and ends both the refresh and the load-more spinners. It is
     * called by handleData after network results and by onError.
     */
    public void stopRefresh() {

        mLoading.setVisibility(View.GONE);
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setLoading(false);
    }

    /**
     * Shows the tv_right button as the confirm action that onClick handles.
     */
    @Override
    public void initChoiceMode() {
        super.initChoiceMode();

        mNext = (TextView) findViewById(R.id.tv_right);
        mNext.setText("确定");
        mNext.setOnClickListener(this);
        mNext.setVisibility(View.VISIBLE);

        mNextAndCount = getString(R.string.next_count);
    }
}
