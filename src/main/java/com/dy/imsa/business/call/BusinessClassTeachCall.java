/*
 * Connects a paged class-list load to ClassTeachActivity: first pages go to adapter.refresh, later
 * pages go to adapter.next, and completion stops the pull layout's loading and refreshing
 * indicators. Errors only show a toast, and cached lists are ignored.
 */
package com.dy.imsa.business.call;

import com.dy.imsa.R;
import com.dy.imsa.activity.ClassTeachActivity;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sso.util.SToastUtil;

import java.util.List;

public class BusinessClassTeachCall extends BusinessListCallBack<UserCourseClassBean.DataBean.GsBean> {

    private ClassTeachActivity activity;

    public BusinessClassTeachCall(ClassTeachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int answerCode) {
        // STATUS_LOAD_ERROR means the data failed to load. Every other code is shown as a network
        // error.
        if (answerCode == STATUS_LOAD_ERROR) {
            //数据加载失败
            SToastUtil.toastShort(activity.getString(R.string.loadDataError));
        } else {
            //网络错误
            SToastUtil.toastShort(activity.getString(R.string.netWordError));
        }
    }


    @Override
    public void onSuccess(List<UserCourseClassBean.DataBean.GsBean> list) {
        judgeLoadMore(list);
        activity.adapter.refresh(list);
    }

    @Override
    public void onNext(List<UserCourseClassBean.DataBean.GsBean> list) {

        judgeLoadMore(list);
        activity.adapter.next(list);
    }

    /**
     * Needs at least two entries, and shorter or null arrays are ignored. objs[0] must be an
     * Integer count and objs[1] a Long time, otherwise the cast throws.
     */
    @Override
    public void onOther(Object[] objs, boolean isSuccess) {
        if ((objs != null) && (objs.length > 1)) {
            activity.adapter.setGsCount((Integer) objs[0]);
            activity.adapter.setCurrentTime((Long) objs[1]);
        }
    }

    /**
     * A null page or a page of fewer than 10 items is taken as the last one, so 7 items turns
     * load-more off. This method never turns it back on.
     */
    private void judgeLoadMore(List<UserCourseClassBean.DataBean.GsBean> list) {
        if (list == null || list.size() < 10) {
            //不再加载更多
            activity.pullLayout.setLoadEnable(false);
        }
    }

    @Override
    public void onComplete() {
        activity.pullLayout.setLoading(false);
        activity.pullLayout.setRefreshing(false);
    }

    @Override
    public void onCache(List<UserCourseClassBean.DataBean.GsBean> dataBeanList) {

    }


}
