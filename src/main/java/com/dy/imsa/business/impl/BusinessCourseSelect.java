/*
 * Loads either a page of courses or a page of classes under one cid. The choice depends on type,
 * which the constructor sets. getUrl and onSuccess both branch on type: the course branch reads
 * the cs list and the class branch reads the gs list. Either list is handed on as an unchecked
 * List<T>, so T must match the chosen type (CsBean for courses, GsBean for classes). Otherwise a
 * wrong element type only shows up where the list is used. After either list, executeOnOther
 * receives both counts.
 */
package com.dy.imsa.business.impl;

import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.business.call.BusinessCourseSelectCall;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.aldeza.util.GsonUtil;
import com.dy.sso.util.Dysso;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class BusinessCourseSelect<T> extends BusinessAction<T> {

    private String cid, searchKey;
    /**
     * type is public and is read both when the URL is built and when the reply is parsed. Changing
     * it between those two points makes the parse read the other list.
     */
    public int type;
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_CLASS = 2;

    /**
     * Any int is accepted here. A value other than the two constants gives an empty URL, and a
     * successful reply then delivers no list, though executeOnOther still runs.
     */
    public BusinessCourseSelect(BusinessCourseSelectCall callBack, int type) {
        super(callBack);
        this.type = type;
    }

    /**
     * Defaults to courses, and cid stays null.
     */
    public BusinessCourseSelect(BusinessCourseSelectCall callBack) {
        super(callBack);
        this.type = TYPE_COURSE;
    }

    /**
     * Fixes the type to classes and limits the listing to the given cid.
     */
    public BusinessCourseSelect(BusinessCourseSelectCall callBack, String cid) {
        super(callBack);
        this.type = TYPE_CLASS;
        this.cid = cid;
    }

    /**
     * The key is read at each getUrl call, so it applies to the next load. Until it is set, null
     * is passed.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    protected void loadData(int pageToLoad, int pageSize) {
        H.doGet(getUrl(), new HCall());
    }


    @Override
    protected String getUrl() {
        // The course URL takes no cid, while the class URL adds cid. Both pass searchKey and the
        // current page.
        if (type == TYPE_COURSE)
            return UrlConfig.getCourseListUrl(Dysso.getToken(), getCurrentPage(), getDefaultPageCount(), searchKey);
        else if (type == TYPE_CLASS)
            return UrlConfig.getClassListUrl(Dysso.getToken(), getCurrentPage(), getDefaultPageCount(), cid, searchKey);
        else
            return "";
    }


    class HCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // On this path complete is reported before STATUS_NET_WORK, the reverse of the order
            // used in onSuccess.
            executeOnComplete();
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (s != null && !s.isEmpty()) {
                try {
                    UserCourseClassBean bean = GsonUtil.fromJson(s, UserCourseClassBean.class);
                    if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                        UserCourseClassBean.DataBean data = bean.getData();
                        if (type == TYPE_COURSE) {
                            List<UserCourseClassBean.DataBean.CsBean> datas = data.getCs();
                            if (getCurrentPage() == getDefaultPage()) {
                                // The cast is unchecked and cannot fail here. A null list is
                                // passed on as null.
                                executeOnSuccess(datas != null ? (List<T>) datas : null);
                            } else {
                                executeOnNext(datas != null ? (List<T>) datas : null);
                            }
                        } else if (type == TYPE_CLASS) {
                            List<UserCourseClassBean.DataBean.GsBean> datas = data.getGs();
                            if (getCurrentPage() == getDefaultPage()) {
                                executeOnSuccess(datas != null ? (List<T>) datas : null);
                            } else {
                                executeOnNext(datas != null ? (List<T>) datas : null);
                            }
                        }
                        // The course count and the class count are passed whichever type is
                        // loaded. For a class load, for example, the second argument is still
                        // cs_count.
                        executeOnOther(false, data.getCs_count(), data.getGs_count());
                    } else {
                        // A non-zero code or null data is thrown so it ends in STATUS_LOAD_ERROR
                        // through the catch below.
                        throw new RuntimeException("load data error bean:" + bean.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                }
            } else {
                // A null or empty body is reported as a load error without parsing.
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            }
            executeOnComplete();
        }
    }
}
