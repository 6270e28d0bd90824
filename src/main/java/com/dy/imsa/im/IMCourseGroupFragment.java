/*
 * Shows the user's course groups in a pull-to-refresh list and opens a group's member screen when
 * a row is tapped. Groups come from the IM course-group endpoint 50 at a time. initView wires the
 * item, scroll, refresh and load listeners and then asks for page 1. getContacts builds the query,
 * and its callbacks feed handleContact, which takes both cached text and network replies. Only
 * network replies move mPageNo and settle load-more, the footers and the spinners. The empty state
 * and the no-internet state are list footers, and each one is removed before the other is added.
 */
package com.dy.imsa.im;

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
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;

public class IMCourseGroupFragment extends IMUserChoiceFragment implements View.OnClickListener {
    private ListView mListView;
    private View mEmpty;
    private IMCourseGroupAdapter mAdapter;
    private List<CourseGroup> mGroups;
    private PullToRefreshLayout mPullToRefresh;
    /**
     * The page number that a successful network first page resets mPageNo to.
     */
    private final int mPageNoStart = 1;
    /**
     * The last page confirmed by a network reply. onLoad asks for mPageNo + 1, and cache replies
     * never change it.
     */
    private int mPageNo;
    /**
     * The number of rows asked for per page. A network page that returns fewer rows than this
     * turns load-more off.
     */
    private final int mPageSize = 50;
    private View mNoInternet;
    private boolean isLoadFail = false;
    /**
     * Each getContacts call sets this flag, and its callbacks set it again from their own page
     * before reading it. It reflects the request that is answering.
     */
    private boolean isFirstPage = false;
    /**
     * The loading overlay. In this class only stopRefresh hides it.
     */
    private View mLoading;

    @Override
    public int getLayoutResId() {
        return R.layout.im_course_group_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        TextView tv = (TextView)findViewById(R.id.tv_title);
        tv.setText("按课程找人");
        mLoading = findViewById(R.id.layout_loading);
        View rl = findViewById(R.id.im_btn_search);
        rl.setOnClickListener(this);
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        // mGroups and the adapter start on the same empty list. handleContact replaces mGroups on
        // a first page, so it always passes the list to mAdapter.refresh afterwards.
        mAdapter = new IMCourseGroupAdapter(getActivity(), mGroups = new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳过列表头部
                if (position > (mListView.getHeaderViewsCount() - 1)) {
                    // For example, with two header rows, tapping position 2 gives pos 0, which is
                    // the first group.
                    int pos = position - mListView.getHeaderViewsCount();
                    // In choice mode the member screen is started from the activity with request
                    // code 10. Its result therefore reaches
                    // IMCourseGroupActivity.onActivityResult, which passes it up to that
                    // activity's caller.
                    if (isChoiceMode()) {
                        getActivity().startActivityForResult(IMGroupMemberActivity.getStartIntent(getActivity(), mAdapter.getItem(pos),isChoiceMode()),10);
                    } else {
                        Intent intent = IMGroupMemberActivity.getStartIntent(getActivity(), mAdapter.getItem(pos),isChoiceMode());
                        getActivity().startActivity(intent);
                    }

                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more starts once the last visible position is three or fewer before the
                // end. The count includes headers and footers. With 50 rows and nothing else, it
                // fires from row 47 being last visible.
                if (!mAdapter.isEmpty() && mListView.getLastVisiblePosition() >= mListView.getCount() - 3) {
                    mPullToRefresh.setLoading(true);
                }
            }
        });
        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, a pull-down ends its spinner at once and sends no request.
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                    mPullToRefresh.setRefreshing(false);
                } else {
                    getContacts(1);
                }
            }
        });
        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the page after the last confirmed one. If the request fails, mPageNo
                // stays the same, so the next pull-up asks for the same page again.
                getContacts(mPageNo + 1);
            }
        });
        // The first load runs as soon as the views are wired.
        getContacts(1);
    }

    private void initHeaderView(LayoutInflater inflater) {
        if (!isChoiceMode()) {
            View header1 = inflater.inflate(R.layout.im_contacts_child_item, null);
            ImageView iv1 = (ImageView) header1.findViewById(R.id.iv_portrait);
            TextView tv1 = (TextView) header1.findViewById(R.id.tv_username);
            iv1.setImageResource(R.drawable.ic_study_group);
            tv1.setText("学习群组");
            header1.setBackgroundResource(R.drawable.msl_item_n_bg);
            mListView.addHeaderView(header1);
            header1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), IMStudyGroupActivity.class));
                }
            });
        }

        if (!isAsTeacher) {
            View header2 = inflater.inflate(R.layout.im_contacts_child_item, null);
            ImageView iv2 = (ImageView) header2.findViewById(R.id.iv_portrait);
            TextView tv2 = (TextView) header2.findViewById(R.id.tv_username);
            iv2.setImageResource(R.drawable.ic_favorite_teacher);
            tv2.setText("收藏的教师");
            header2.setBackgroundResource(R.drawable.msl_item_n_bg);
            mListView.addHeaderView(header2);
        }

    }


    private void initEmptyView() {
        mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.im_content_empty, null);
    }


    /**
     * Removes both state footers before adding the empty one, so the two never show together. The
     * count check skips the removal when the list has no footers at all.
     */
    private void showEmptyView() {
        if (mEmpty == null) {
            initEmptyView();
        }
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
        }
        // The footer is added as not selectable, so tapping it never raises an item click with a
        // bad position.
        mListView.addFooterView(mEmpty, null, false);
    }

    private void hideEmptyView() {
        mListView.removeFooterView(mEmpty);
    }

    private void initNoInternetView() {
        mNoInternet = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_internet, null);
        // Tapping this footer goes to onClick, which retries page 1 only if a network is connected
        // by then.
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_no_internet) {
            if (NetworkUtil.isNetworkConnected(getContext())) {
                getContacts(1);
            }
        } else if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.im_btn_search) {
            IMSearchActivity.start(getActivity(),isChoiceMode());
        }
    }

    private void getContacts(final int pageNo) {
        isFirstPage = pageNo == 1;
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // Paging is carried by cPage and cPageCount. pageCount and teacherCount are always sent as
        // 0.
        args.add(new BasicNameValuePair("pageCount", 0 + ""));
        args.add(new BasicNameValuePair("teacherCount", 0 + ""));
        args.add(new BasicNameValuePair("cPage", pageNo + ""));
        args.add(new BasicNameValuePair("cPageCount", mPageSize + ""));
        // Teachers send mode 2 and everyone else sends mode 1. The member search fragment applies
        // the same rule.
        if (!isAsTeacher) {
            args.add(new BasicNameValuePair("mode", "1"));
        } else {
            args.add(new BasicNameValuePair("mode", "2"));
        }
        if (pageNo != 1) args.add(new BasicNameValuePair("_hc_", "NO"));

        L.debug("getContacts url : {}", CommonUtil.getUrl(UrlConfig.getIMCourseGroupUrl(), args));

        H.doGet(UrlConfig.getIMCourseGroupUrl(), args, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                isFirstPage = pageNo == 1;
                stopRefresh();
                // This is parsed as (isFirstPage && s == null) || mAdapter.isEmpty(). The
                // no-internet footer shows when the list is empty, or when page 1 failed with no
                // text. Otherwise the rows already shown stay and only a toast appears.
                if (isFirstPage && s == null || mAdapter.isEmpty()) {
                    showNoInternetView();
                } else {
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                isFirstPage = pageNo == 1;
                handleContact(s, false);
            }

            @Override
            public void onCache(CBase c, HResp res, String cache) throws Exception {
                isFirstPage = pageNo == 1;
                // Passing true makes handleContact show the cached rows without touching mPageNo,
                // load-more, the empty footer or the spinners.
                handleContact(cache, true);
            }
        });
    }


    public void handleContact(String json, boolean isCache) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("code") == 0) {
                // Only network replies move the page counter: a first page resets it to 1, and a
                // later page adds 1. For example, after pages 1 and 2 arrive, mPageNo is 2 and the
                // next pull-up asks for page 3.
                if (!isCache) {
                    if (isFirstPage) {
                        mPageNo = mPageNoStart;
                    } else {
                        mPageNo++;
                    }
                }
                isLoadFail = false;
                JSONObject contact = obj.getJSONObject("data");
                List<CourseGroup> cgs = GsonUtil.getInstance().fromJson(contact.getString("contact")
                        , new TypeToken<ArrayList<CourseGroup>>() {}.getType());
                if (!CommonUtil.isEmpty(cgs)) {
                    // A first page replaces the whole list, so a refresh drops rows from older
                    // pages. Later pages are appended.
                    if (isFirstPage) {
                        mGroups = cgs;
                    } else {
                        mGroups.addAll(cgs);
                    }
                    mAdapter.refresh(mGroups);

                    if (!isCache) {
                        if (isFirstPage) {
                            // Load-more stays on only when the page came back full. 50 rows turns
                            // it on, while 49 turns it off, because a short page is taken as the
                            // last one.
                            if (mPageSize <= cgs.size()) {
                                mPullToRefresh.setLoadEnable(true);
                                L.debug("user load more set on");
                            } else {
                                mPullToRefresh.setLoadEnable(false);
                                L.debug("user load more set off");
                            }
                        } else {
                            if (mPageSize <= cgs.size()) {
                                mPullToRefresh.setLoadEnable(true);
                            } else {
                                mPullToRefresh.setLoadEnable(false);
                            }
                            L.debug("user load more set off");
                        }
                    }
                } else {
                    if (!isCache) {
                        //返回为空、没有更多群组了 关闭上拉加载
                        mPullToRefresh.setLoadEnable(false);
                        if (isFirstPage) {
                            mAdapter.refresh(null);
                        }
                        L.debug("user load more set off");
                    }
                }
            } else {
                handleFail(isCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFail(isCache);
        }
        // This runs for cache and network replies alike, even after a failed parse, so any answer
        // removes the no-internet footer.
        hideNoInternetView();

        // Only network replies decide the empty footer and stop the indicators. After a cache
        // reply, the request's loading state keeps running until onSuccess or onError.
        if (!isCache) {
            if (mAdapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            stopRefresh();
        }
    }

    public void handleFail(boolean isCache) {
        if (!isCache) {
            CToastUtil.toastShort(getContext(), "请求失败");
        }
    }


    /**
     * Clears the overlay, the pull-down spinner and the pull-up loader. It is called from network
     * handling in handleContact and from onError.
     */
    public void stopRefresh() {
        mLoading.setVisibility(View.GONE);
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
