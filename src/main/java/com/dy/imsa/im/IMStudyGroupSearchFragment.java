/*
 * Searches study groups on the server by the typed keyword, one page at a time, and opens a group
 * chat when a row is tapped. searchByService builds the GET request from the token, a mode chosen
 * by isAsTeacher, the keyword and the page number. It passes the reply to handleData along with
 * the keyword captured when the request was sent. handleData drops replies for an outdated
 * keyword, parses the groups and either replaces or appends adapter rows. It also switches the
 * empty view and load-more on or off, and records the last loaded page in mPageNo.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class IMStudyGroupSearchFragment extends IMSearchFragment {
    protected IMStudyGroupAdapter mAdapter;
    protected ArrayList<StudyGroup> mLocalResult;

    public static IMStudyGroupSearchFragment getInstance() {
        IMStudyGroupSearchFragment f = new IMStudyGroupSearchFragment();
        return f;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_group_member_search_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is assigned before initView() runs, so getAdapter returns a real adapter
        // from then on rather than null.
        mAdapter = new IMStudyGroupAdapter(getContext(), new ArrayList<StudyGroup>(), this);
        initView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudyGroup sg = mAdapter.getItem(position);
                if (sg != null) {
                    // Opens the chat by the group's id and then finishes the hosting activity, so
                    // going back does not return to the search screen.
                    IM.chat(getActivity(), sg.get_id());
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void searchByService(int pageNo) {
        // Without a network the method only toasts and returns, so no loading view is shown and no
        // request is made.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
            return;
        }
        // Only the first page shows the loading view; later pages are appended without it.
        final boolean isFirstPage = pageNo == 1;
        if (isFirstPage) {
            showLoading();
        }
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));

        // The keyword is captured now so that handleData can tell whether the user has typed
        // something else before the reply arrived.
        final String content = mSearchContent;
        if (!isAsTeacher) {
            args.add(new BasicNameValuePair("mode", "1")); // 学生
        } else {
            args.add(new BasicNameValuePair("mode", "2")); // 老师
        }
        args.add(new BasicNameValuePair("keyword", content));
        args.add(new BasicNameValuePair("gPage", pageNo + ""));
        // Each page asks for at most 20 groups.
        args.add(new BasicNameValuePair("gPageCount", "20"));
        args.add(new BasicNameValuePair("_hc_", "NO")); // 不缓存
        L.debug("get study group url : {}", CommonUtil.getUrl(UrlConfig.getIMStudyGroupUrl(), args));
        H.doGet(UrlConfig.getIMStudyGroupUrl(), args, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase clientInit, String key, Throwable ex) throws Exception {
                stopLoading();
                CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
            }

            @Override
            public void onSuccess(CBase clientInit, HResp hResp, String data) throws Exception {
                // Passes along the page flag and keyword that were captured for this request, not
                // the fragment's current values.
                IMStudyGroupSearchFragment.this.handleData(data, isFirstPage, content);
            }
        });

    }

    public void handleData(String json, boolean isFirstPage, String content) {
        try {
            // Drops a reply whose keyword no longer matches the current search text, so an older
            // request cannot overwrite newer results.
            if (content != null && !content.equals(mSearchContent)) {
                return;
            }
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 0) {
                // mPageNo tracks the last page that loaded. A first page resets it to 1, and each
                // later success adds 1, so after pages 1 and 2 it holds 2. It is updated even when
                // the returned list is empty.
                if (isFirstPage) {
                    mPageNo = 1;
                } else {
                    mPageNo++;
                }
                JSONObject data = obj.getJSONObject("data");
                // The groups are read from the "group" string inside "data"; a missing key throws
                // and ends in handleFail.
                ArrayList<StudyGroup> cgs = GsonUtil.getInstance().fromJson(data.getString("group"),
                        new TypeToken<ArrayList<StudyGroup>>() {
                        }.getType());
                // The keyword is checked again after parsing, in case the search text changed in
                // the meantime.
                if (content != null && !content.equals(mSearchContent)) {
                    return;
                }
                // An empty first page shows the empty view. An empty later page means there is
                // nothing more to fetch, so load-more is turned off.
                if (CommonUtil.isEmpty(cgs)) {
                    if (isFirstPage) {
                        showEmptyView();
                    } else {
                        mPullToRefresh.setLoadEnable(false);
                    }
                } else {
                    if (isFirstPage) {
                        mAdapter.refresh(cgs);
                    } else {
                        mAdapter.addAll(cgs);
                    }
                    showSearchContent();
                    mPullToRefresh.setLoadEnable(true);
                }
            } else {
                // Any non-zero code is treated as a failure and only shows a toast; the list keeps
                // its current rows.
                handleFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFail();
        }
        // The loading view is stopped after both success and failure, but not when an outdated
        // reply returned early above.
        stopLoading();
    }

    public void handleFail() {
        CToastUtil.toastShort(getContext(), "请求失败");
    }

    @Override
    public CommonAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ArrayList getLocalResult() {
        return null;
    }

    @Override
    public View getLoading() {
        return mLoading;
    }

    @Override
    public View getEmpty() {
        return mEmpty;
    }

    @Override
    public PullToRefreshLayout getPullToRefresh() {
        return mPullToRefresh;
    }

}
