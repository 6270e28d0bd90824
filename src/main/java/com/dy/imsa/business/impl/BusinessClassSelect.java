/*
 * Loads the class-group list in one GET, with the URL built by UrlConfig.getClassGroupUrl from the
 * current Dysso token. HCall handles the reply and parses it into a single ClassSelectBean. The
 * bean is reported through executeOnSuccess only when its code is 0 and its data is present. Every
 * other reply is reported as an error, and both callbacks finish with executeOnComplete.
 */
package com.dy.imsa.business.impl;

import com.dy.imsa.bean.ClassSelectBean;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.call.BusinessPagerCallBack;
import com.dy.sdk.business.itf.BusinessPagerAction;
import com.aldeza.util.GsonUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 *
 * 课程分类加载
 *
 *
 */
public class BusinessClassSelect extends BusinessPagerAction<ClassSelectBean> {

    public BusinessClassSelect(BusinessPagerCallBack call) {
        super(call);
    }

    @Override
    protected void loadData() {
        // Each load gets a new HCall, and that inner instance reports back through this object's
        // execute methods.
        H.doGet(getUrl(), new HCall());
    }


    @Override
    protected String getUrl() {
        // The token is read on every call, so each load uses whatever sign-in is current at that
        // moment.
        return UrlConfig.getClassGroupUrl(Dysso.getToken());
    }

    class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, final String s, final Throwable throwable) throws Exception {
            // STATUS_NET_WORK marks a failed request. STATUS_LOAD_ERROR below marks an empty body,
            // an unparsable body or a rejected reply.
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
            executeOnComplete();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (s != null && !s.isEmpty()) {
                try {
                    ClassSelectBean bean = GsonUtil.fromJson(s, ClassSelectBean.class);
                    // Success needs three things: a non-null bean, code 0 and non-null data. For
                    // example, a reply with code 1 reaches the throw below.
                    if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                        executeOnSuccess(bean);
                    } else {
                        // A non-zero code or missing data is thrown so it goes through the same
                        // catch and also reports STATUS_LOAD_ERROR.
                        throw new RuntimeException("load error");
                    }
                } catch (Exception e) {
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                    e.printStackTrace();
                }
            } else {
                // A null or empty body skips parsing entirely.
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            }
            executeOnComplete();
        }
    }

}
