/*
 * Searches members across the user's course groups through the course-group endpoint, 20 per page,
 * and shows them with IMCourseMemberSearchAdapter in the search screen set up by
 * IMUserSearchFragment. searchByService sends the current keyword together with the teacher or
 * student mode. handleData flattens the returned groups and user map into a User list with
 * CourseGroup.getUser, then replaces or extends the adapter. Each reply is checked against the
 * keyword it was sent for, so answers to an older keyword are dropped.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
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

public class IMCourseMemberSearchFragment extends IMUserSearchFragment {

    protected IMCourseMemberSearchAdapter mAdapter;

    protected ArrayList<User> mLocalResult;

    public static IMCourseMemberSearchFragment getInstance() {
        IMCourseMemberSearchFragment f = new IMCourseMemberSearchFragment();
        return f;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_group_member_search_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is built before initView() runs, so getAdapter returns it from then on.
        mAdapter = new IMCourseMemberSearchAdapter(getContext(), new ArrayList<User>(), this);
        initView();
    }

    @Override
    public void searchByService(final int pageNo) {
        if (NetworkUtil.isNetworkConnected(getActivity())) {
            final boolean isFirstPage = pageNo == 1;
            if (isFirstPage) {
                showLoading();
            }
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            // The keyword is captured when the request is sent, so handleData can tell whether the
            // search text has changed since.
            final String content = mSearchContent;
            if (!isAsTeacher) {
                args.add(new BasicNameValuePair("mode", "1"));
            } else {
                args.add(new BasicNameValuePair("mode", "2"));
            }

            args.add(new BasicNameValuePair("keyword", content));
            args.add(new BasicNameValuePair("page", pageNo + ""));
            args.add(new BasicNameValuePair("pageCount", "20"));
            // Every search page sends _hc_=NO, and the callback has no onCache, so results come
            // only from onSuccess.
            args.add(new BasicNameValuePair("_hc_", "NO"));

            L.debug("getContacts url : {}", CommonUtil.getUrl(UrlConfig.getIMCourseGroupUrl(), args));

            H.doGet(UrlConfig.getIMCourseGroupUrl(), args, new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                    // A failure only stops loading and shows a toast. mPageNo is left as it was.
                    stopLoading();
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                }

                @Override
                public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                    handleData(s, isFirstPage, content);
                }
            });

        } else {
            CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
        }
    }

    public void handleData(String json, boolean isFirstPage, String content) {
        try {
            // A reply for an older keyword is dropped before parsing. Because the return skips the
            // stopLoading call at the end, the loading state is left to the newer request.
            if (content != null && !content.equals(mSearchContent)) {
                return;
            }
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("code") == 0) {
                if (isFirstPage) {
                    // mPageNo moves on any code-0 reply, even one that yields no users.
                    mPageNo = 1;
                } else {
                    mPageNo++;
                }
                JSONObject data = obj.getJSONObject("data");
                List<CourseGroup> cgs = GsonUtil.getInstance().fromJson(data.getString("contact")
                        , new TypeToken<ArrayList<CourseGroup>>() {
                        }.getType());
                Map<String, User> userMap = GsonUtil.getInstance().fromJson(data.getString("usr")
                        , new TypeToken<HashMap<String, User>>() {
                        }.getType());
                List<User> users = null;
                // Users are built only when both the group list and the user map are non-empty.
                // Otherwise users stays null and is treated as no results.
                if (!CommonUtil.isEmpty(cgs) && !CommonUtil.isEmpty(userMap)) {
                    users = CourseGroup.getUser(cgs, userMap);
                }
                if (content != null && !content.equals(mSearchContent)) {
                    return;
                }
                // Any page with users turns load-more back on, without checking against the page
                // size of 20. An empty first page shows the empty view, and an empty later page
                // turns load-more off.
                if (!CommonUtil.isEmpty(users)) {
                    if (isFirstPage) {
                        mAdapter.refresh(users);
                    } else {
                        mAdapter.addAll(users);
                    }
                    showSearchContent();
                    mPullToRefresh.setLoadEnable(true);
                } else {
                    if (isFirstPage) {
                        showEmptyView();
                    } else {
                        mPullToRefresh.setLoadEnable(false);
                    }
                }

            } else {
                handleFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFail();
        }
        stopLoading();

    }

    public void handleFail() {
        CToastUtil.toastShort(getContext(), "请求失败");
    }

    @Override
    public CommonAdapter<User> getAdapter() {
        return mAdapter;
    }

    @Override
    public ArrayList<User> getLocalResult() {
        return mLocalResult;
    }
}
