/*
 * Searches the members of one group over the network and shows them page by page. getInstance
 * packs the optional course group, study group and preset user list into the arguments, and
 * initView reads them back under the same keys. searchByService picks the request form from which
 * group is present and sends the typed text. handleData then parses the reply into the adapter and
 * tracks mPageNo. The preset list is handed to the parent class through getLocalResult.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.StudyGroup;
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

/**
 * 群聊成员
 *
 */
public class IMGroupMemberSearchFragment extends IMUserSearchFragment {

    protected IMGroupMemberSearchAdapter mAdapter;
    protected ArrayList<User> mLocalResult;
    protected CourseGroup mCourseGroup;

    private StudyGroup mStudyGroup;

    /**
     * Each null argument is left out of the bundle, so initView reads back null and the matching
     * isCourseGroup or isStudyGroup check is false.
     */
    public static IMGroupMemberSearchFragment getInstance(CourseGroup cg, StudyGroup studyGroup, ArrayList<User> ms) {
        IMGroupMemberSearchFragment imgsf = new IMGroupMemberSearchFragment();
        Bundle bundle = new Bundle();
        if (ms != null) {
            bundle.putSerializable("users", ms);
        }
        if (cg != null)
            bundle.putSerializable("courseGroup", cg);
        if (studyGroup != null) {
            bundle.putSerializable("studyGroup", studyGroup);
        }
        imgsf.setArguments(bundle);
        return imgsf;
    }

    //对于常见群 当前是否时答疑组就用这个来判断
    private boolean isCourseGroup() {
        return mCourseGroup != null;
    }

    //对于优化群组而言 判断是否有学习组对象就可以了
    private boolean isStudyGroup() { //是否是学习组
        return mStudyGroup != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_group_member_search_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mCourseGroup = (CourseGroup) getArguments().getSerializable("courseGroup");
        mStudyGroup = (StudyGroup) getArguments().getSerializable("studyGroup");
        mLocalResult = (ArrayList<User>) getArguments().getSerializable("users");
        mAdapter = new IMGroupMemberSearchAdapter(getContext(), new ArrayList<User>(), this);
        initView();
    }

    /**
     * 使用网络搜索 获取搜索结果
     */
    @Override
    public void searchByService(final int tagetPageNo) {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
        } else {
            // Page 1 shows the loading view, and its result later replaces the adapter contents
            // instead of being appended.
            final boolean isFirstPage = tagetPageNo == 1;
            if (isFirstPage) {
                showLoading();
            }
            List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
            httpParams.add(new BasicNameValuePair("token", AppUserData.getToken()));
            // The text is captured at request time so that handleData can compare it with
            // mSearchContent when the reply arrives and drop replies for an older query.
            final String content = mSearchContent;
            if (isCourseGroup()) {
                httpParams.add(new BasicNameValuePair("cids", mCourseGroup.get_id()));
                //mode表示你要取出哪一种类型的成员，1为取出同学，2为取出老师助教
                if (!isAsTeacher)
                    httpParams.add(new BasicNameValuePair("mode", "1"));
                else
                    httpParams.add(new BasicNameValuePair("mode", "2"));
                httpParams.add(new BasicNameValuePair("page", tagetPageNo + ""));
                httpParams.add(new BasicNameValuePair("pageCount", "20"));
                httpParams.add(new BasicNameValuePair("keyword", content));
            } else if (isStudyGroup()) {//学习组的目前使用的游标是不同的 且 优化群目前不加判断是否是助教
                // Study groups use different parameter names: uPage, uPageCount and name, instead
                // of page, pageCount and keyword.
                httpParams.add(new BasicNameValuePair("gids", mStudyGroup.get_id()));
                httpParams.add(new BasicNameValuePair("uPage", tagetPageNo + ""));
                httpParams.add(new BasicNameValuePair("uPageCount", "20"));
                httpParams.add(new BasicNameValuePair("name", content));
            }

            httpParams.add(new BasicNameValuePair("_hc_", "NO"));

            String url = isCourseGroup() ? UrlConfig.getIMCourseGroupUrl() : UrlConfig.getIMStudyGroupUrl();

            L.debug("getContacts url : {}", CommonUtil.getUrl(url, httpParams));

            H.doGet(url, httpParams, new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase request, HResp response, String json) throws Exception {
                    handleData(json, isFirstPage, content);
                }

                @Override
                public void onError(CBase request, String message, Throwable exception) throws Exception {
                    stopLoading();
                    CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                }

            });
        }

    }

    /**
     * 从网络获取数据时 处理数据
     */
    public void handleData(String json, boolean isFirstPage, String content) {
        try {

            //如果结果不对 就不处理了
            if (content != null && !content.equals(mSearchContent)) {
                return;
            }

            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            // mPageNo changes only on code 0: it is reset to 1 for a first page and incremented
            // otherwise, so failed requests do not advance paging.
            if (0 == code) {
                if (isFirstPage) {
                    mPageNo = 1;
                } else {
                    mPageNo++;
                }
                JSONObject data = obj.getJSONObject("data");
                // data.usr is a JSON object whose values are User records. They are collected from
                // a HashMap, so the list order does not follow the response order.
                Map<String, User> userMap = GsonUtil.getInstance().fromJson(data.getString("usr"), new TypeToken<HashMap<String, User>>() {
                }.getType());

                if (!CommonUtil.isEmpty(userMap)) {
                    List<User> list = new ArrayList<>();//转为list
                    list.addAll(userMap.values());
                    if (isFirstPage) {
                        mAdapter.refresh(list);
                    } else {
                        mAdapter.addAll(list);
                    }
                    showSearchContent();
                    mPullToRefresh.setLoadEnable(true);
                } else {
                    // An empty first page shows the empty view, while an empty later page only
                    // turns off load-more.
                    if (isFirstPage) {//第一页就无数据，显示提示重新刷新
                        showEmptyView();
                    } else {//否则就不能加载更多了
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
