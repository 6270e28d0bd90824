/*
 * Searches contacts on the server by the current keyword, one page at a time, for picking the
 * members of a new group. searchByService captures the key and sends the request; handleData
 * parses the JSON reply into User copies that keep the server's uid order and then fills or
 * extends the adapter. Replies whose key no longer matches the current search key are dropped, so
 * only the latest search is shown. The pager and pull-to-refresh layout come from
 * UserSearchFragment and are shared by first-page and load-more requests.
 */
package com.dy.imsa.im.addresslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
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

public class CreateGroupMemberSearchFragment extends UserSearchFragment {

    protected CreateGroupMemberSearchAdapter mAdapter;
    protected  ArrayList<User> mLocalResult;

    /**
     * Returns a fragment with both choice and search mode on, which the adapter and base class
     * read.
     */
    public static CreateGroupMemberSearchFragment getInstance() {
        CreateGroupMemberSearchFragment fragment = new CreateGroupMemberSearchFragment();
        fragment.setIsChoiceMode(true);
        fragment.setIsSearchMode(true);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_im_content_top;
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_listview_refresh;
    }

    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        hideTitle();
        initView();
        // The adapter is kept in mAdapter so getAdapter and handleData work on the same instance.
        getListView().setAdapter(mAdapter = new CreateGroupMemberSearchAdapter(getContext(), new ArrayList<User>(), this));

    }



    @Override
    public void searchByService(final int page) {
        // The key is captured when the request starts, so handleData can tell whether the reply
        // belongs to the current search.
        final String content = getSearchKey();
        final boolean isFirstPage = page == getPager().getFirstPage();
        if (isFirstPage) {
            showLoading();
        }
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // The isTeacher flag is sent as "1" or "-1", depending on isAsTeacher.
        params.add(new BasicNameValuePair("isTeacher", isAsTeacher() ? "1" : "-1"));
        params.add(new BasicNameValuePair("keyword", content));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("pageCount", getPager().getPageSize() + ""));
        params.add(new BasicNameValuePair("_hc_", "NO"));
        L.debug("getContacts url : {}", CommonUtil.getUrl(UrlConfig.getSearchContactUrl(), params));
        // A first-page failure replaces the content with the no-internet view. A later-page
        // failure only stops the loading indicator and keeps the results already shown. A toast
        // appears in both cases.
        H.doGet(UrlConfig.getSearchContactUrl(), params, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase request, String uri, Throwable error) throws Exception {
                if (isFirstPage) {
                    showNoInternet();
                } else {
                    getPullToRefresh().setLoading(false);
                }
                CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
            }

            @Override
            public void onSuccess(CBase request, HResp response, String uri) throws Exception {
                // handleData parses the string passed as uri as JSON.
                handleData(uri, isFirstPage, content);
            }
        });

    }

    /**
     * A stale reply returns at once, before the loading indicator, the adapter or the empty or
     * content view is touched. A reply code of 0 counts as success. Any other code, or any
     * exception while parsing, shows a failure toast.
     */
    public void handleData(String uri, boolean isFirstPage, String key) {
        try {

            // 搜索关键字已变化时丢弃旧结果
            if (key != null && !key.equals(getSearchKey())) {
                return;
            }
            if (!isFirstPage)getPullToRefresh().setLoading(false);
            JSONObject json = new JSONObject(uri);
            int code = json.getInt("code");
            if (code == 0) {
                // The pager is told which page arrived before the reply is parsed, so a later
                // parse error still leaves it advanced.
                getPager().handlePage(isFirstPage);

                JSONObject data = json.getJSONObject("data");
                List<String> uids = (List<String>) GsonUtil.fromJson(data.getString("uids"), new TypeToken<ArrayList<String>>() {
                }.getType());

                Map<String, User> userMap = null;
                Map<String, List<String>> userFromMap= null;
                // The user and course maps are parsed only when the reply lists at least one uid.
                if (!CommonUtil.isEmpty(uids)) {
                    userMap = (Map<String, User>) GsonUtil.fromJson(data.getString("usr"), new TypeToken<HashMap<String, User>>() {
                    }.getType());
                    userFromMap= (Map<String, List<String>>) GsonUtil.fromJson(data.getString("name"), new TypeToken<HashMap<String, List<String>>>() {
                    }.getType());


                }

                List<User> users = new ArrayList<>();
                if (!CommonUtil.isEmpty(uids)&&!CommonUtil.isEmpty(userMap)) {
                    // Users follow the order of uids. A uid with no entry in the user map is
                    // skipped, so a page can hold fewer users than uids.
                    for (String uid : uids) {
                        User user = userMap.get(uid);
                        if (user != null) {
                            User u = new User(user);
                            users.add(u);
                            if(userFromMap!=null){
                                List<String> userFromNames=userFromMap.get(uid);
                                if(userFromNames!=null){
                                    // Only the first four course names are kept and joined with
                                    // commas. For example, six names become the first four in one
                                    // string.
                                    if(userFromNames.size()>4){

                                        userFromNames=userFromNames.subList(0,4);
                                    }
                                    u.setFromCourse(CommonUtil.toSplitString(userFromNames,","));
                                }

                            }
                        }
                    }
                }
                // The key is checked again right before the adapter changes.
                if (key != null && !key.equals(getSearchKey())) {
                    return;
                }
                if (isFirstPage) {
                    mAdapter.refresh(users);
                } else {
                    mAdapter.addAll(users);
                }
                // Load more stays on only for a full page. With a page size of 20, 20 users keep
                // it on and 7 turn it off.
                getPullToRefresh().setLoadEnable(users.size() >= getPager().getPageSize());
            } else {
                handleFail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            handleFail();

        }
        // This runs after success, after a non-zero code and after an exception, so the view
        // always matches the adapter's contents.
        if (mAdapter.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }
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
