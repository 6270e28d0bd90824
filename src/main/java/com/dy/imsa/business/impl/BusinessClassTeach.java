/*
 * Loads a list of teaching classes one page at a time, filtered by the cid and rid given to
 * setData. getUrl builds the URL from the current page, the default page size and the Dysso token.
 * HCall parses the reply and passes the gs list to executeOnSuccess for the default page or to
 * executeOnNext for any later page. It then calls executeOnOther with false, gs_count and
 * current_time. setData has to be called before loading, or the URL is built with null ids.
 */
package com.dy.imsa.business.impl;

import android.text.TextUtils;

import com.dy.imsa.bean.UserCourseClassBean;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 *
 *
 * 课程班级列表
 *
 *
 */
public class BusinessClassTeach extends BusinessAction<UserCourseClassBean.DataBean.GsBean> {
    /**
     * Both ids stay null until setData is called.
     */
    private String rid,cid;

    public BusinessClassTeach(BusinessListCallBack callBack) {
        super(callBack);
    }

    public void setData(String rid, String cid) {
        this.rid = rid;
        this.cid = cid;
    }

    @Override
    protected void loadData(int pageToLoad, int pageSize) {
        // pageToLoad and pageSize are not used here. getUrl reads getCurrentPage and
        // getDefaultPageCount instead.
        H.doGet(getUrl(), new HCall());
    }


    @Override
    protected String getUrl() {
        return UrlConfig.getClassTeachList(getCurrentPage(),getDefaultPageCount(), Dysso.getToken(),cid,rid);
    }

    class HCall extends HCallback.HCacheCallback {


        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // Transport failures are reported as STATUS_NET_WORK, and completion follows.
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
            executeOnComplete();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (TextUtils.isEmpty(s)) {
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            } else {
                UserCourseClassBean bean = null;
                try {
                    // If fromJson returns null, bean.getCode() throws a NullPointerException, and
                    // the catch reports that as STATUS_LOAD_ERROR.
                    bean = GsonUtil.fromJson(s, UserCourseClassBean.class);
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        // Suppose the default page is 1. Page 1 then goes to executeOnSuccess and
                        // page 2 goes to executeOnNext.
                        if (getCurrentPage() == getDefaultPage()) {
                            executeOnSuccess(bean.getData().getGs());
                        } else {
                            executeOnNext(bean.getData().getGs());
                        }

                       // The check above already guarantees bean and data are non-null, so these
                       // guards always take the data branch. The 0 fallbacks are never used.
                       executeOnOther(false,bean!=null && bean.getData()!=null ?bean.getData().getGs_count():0,bean!=null && bean.getData()!=null ?bean.getData().getCurrent_time():0L);
                    } else {
                        // A non-zero code or null data is thrown so it reports STATUS_LOAD_ERROR
                        // through the catch below, as a parse failure does.
                        throw new RuntimeException("load data error");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                }
            }
            executeOnComplete();
        }
    }

}
