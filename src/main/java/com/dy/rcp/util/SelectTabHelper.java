package com.dy.rcp.util;

import com.aldeza.util.GsonUtil;
import com.dy.rcp.bean.SearchTabBean;
import com.dy.rcp.cofig.Config;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

import java.util.HashMap;
import java.util.List;

/**
 * Asks the tag search for the groups of tags that go with the chosen ones (the "refs" of its
 * reply), so the category screen can offer them.
 */
public class SelectTabHelper {

    public interface OnSearchCall {
        void onCall(List<SearchTabBean.DataBean.RefsBean> list);
    }

    /**
     * @param name      the first-level category
     * @param selectTab second-level group name to the chosen tag(s)
     */
    public static void searchTab(String name, HashMap<String, String> selectTab, final OnSearchCall call) {
        String url = Config.searchTag(name, null, selectTab, null, 1, 1);
        H.doGet(url, new HCallback.HDataCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                List<SearchTabBean.DataBean.RefsBean> refs = null;
                SearchTabBean bean = GsonUtil.fromJson(data, SearchTabBean.class);
                if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                    refs = bean.getData().getRefs();
                }
                if (call != null) {
                    call.onCall(refs);
                }
            }

            @Override
            public void onError(CBase c, Throwable err) throws Exception {
                if (call != null) {
                    call.onCall(null);
                }
            }
        });
    }
}
