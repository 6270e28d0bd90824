/*
 * Handles list results for one of four experience sections of ExperienceActivity, chosen by the
 * type given to the constructor. Errors and empty results become a single placeholder entry of
 * that section's bean type, whose id marks a network failure, a load error or no data. onSuccess
 * and onNext also switch the activity's load-more on or off from the page size, and onComplete
 * resets the refresh layout. The adapter is taken once in the constructor, so the activity must
 * already hold it when this callback is created.
 */
package com.dy.sso.business.call;

import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sso.activity.ExperienceActivity;
import com.dy.sso.adapter.ExperienceAdapter;
import com.dy.sso.bean.BeanResume;

import java.util.ArrayList;
import java.util.List;

public class BusinessExperienceCall<T> extends BusinessListCallBack<T> {
    private ExperienceActivity mActivity;
    private ExperienceAdapter mAdapter;
    /**
     * Must equal one of the four ExperienceActivity TYPE_ constants; any other value produces no
     * placeholder in onError or judgeDataIsNotData.
     */
    private int mType;

    public BusinessExperienceCall(ExperienceActivity activity, int type) {
        this.mActivity = activity;
        mAdapter = mActivity.getAdapter();
        this.mType = type;
    }

    @Override
    public void onError(int code) {
        // isErrorData calls equals on this id, so it must not be null, including when the adapter
        // is empty.
        String id = mAdapter.getFirstObjId();
        boolean isErrorData = isErrorData(id);
        // A placeholder is built only when nothing real is shown: the adapter is empty, or its
        // first item is itself a placeholder. STATUS_NET_WORK selects the network placeholder.
        if (mAdapter.getItemCount() == 0 || isErrorData) {
            List<Object> list = new ArrayList<>();
            switch (mType) {
                case ExperienceActivity.TYPE_JOB: {
                    BeanResume.Work willBean = null;
                    if (code == STATUS_NET_WORK) {
                        willBean = new BeanResume.Work("[%netWork%]");
                    } else {
                        willBean = new BeanResume.Work("[%loadError%]");
                    }
                    list.add(willBean);
                }
                break;
                case ExperienceActivity.TYPE_TRAINING: {
                    BeanResume.Train trainBean = null;
                    if (code == STATUS_NET_WORK) {
                        trainBean = new BeanResume.Train("[%netWork%]");
                    } else {
                        trainBean = new BeanResume.Train("[%loadError%]");
                    }
                    list.add(trainBean);
                }
                break;
                case ExperienceActivity.TYPE_EDUCATION: {
                    BeanResume.Education educationBean = null;
                    if (code == STATUS_NET_WORK) {
                        educationBean = new BeanResume.Education("[%netWork%]");
                    } else {
                        educationBean = new BeanResume.Education("[%loadError%]");
                    }
                    list.add(educationBean);
                }
                break;
                case ExperienceActivity.TYPE_INTERNSHIP: {
                    BeanResume.Internship bean = null;
                    if (code == STATUS_NET_WORK) {
                        bean = new BeanResume.Internship("[%netWork%]");
                    } else {
                        bean = new BeanResume.Internship("[%loadError%]");
                    }
                    list.add(bean);
                }
                break;
            }
            // The raw cast lets the List<Object> reach the adapter's refresh. With an unknown
            // mType the list stays empty and the adapter is left unchanged.
            if (!list.isEmpty()) mAdapter.refresh((List) list);
        }
    }

    private boolean isErrorData(String id) {
        return id.equals("[%loadError%]") || id.equals("[%notData%]") || id.equals("[%netWork%]");
    }

    @Override
    public void onSuccess(List<T> list) {
        // Example: an empty result becomes a one-item list holding the no-data placeholder, so
        // judgeNextPage sees size 1 and turns load-more off.
        List<T> list1 = judgeDataIsNotData(list);
        mAdapter.refresh(list1);
        judgeNextPage(list1);
    }

    private List<T> judgeDataIsNotData(List<T> list) {
        if (list == null || list.isEmpty()) {
            // A null list is replaced by a new raw ArrayList; a non-null empty list gets the
            // placeholder added in place.
            if (list == null) list = new ArrayList();
            Object notDataObj = null;
            if (mType == ExperienceActivity.TYPE_EDUCATION)
                notDataObj = new BeanResume.Education("[%notData%]");
            else if (mType == ExperienceActivity.TYPE_JOB)
                notDataObj = new BeanResume.Work("[%notData%]");
            else if (mType == ExperienceActivity.TYPE_TRAINING)
                notDataObj = new BeanResume.Train("[%notData%]");
            else if (mType == ExperienceActivity.TYPE_INTERNSHIP)
                notDataObj = new BeanResume.Internship("[%notData%]");
            // The cast to T is unchecked at run time, and the placeholder's type follows mType
            // rather than T, so the two must agree.
            if (notDataObj != null)
                list.add((T) notDataObj);
        }
        return list;
    }

    @Override
    public void onCache(List<T> list) {

    }

    @Override
    public void onNext(List<T> list) {
        mAdapter.next(list);
        judgeNextPage(list);
    }

    private void judgeNextPage(List<T> list) {
        // Ten is the page-size threshold. Example: a page of 9 items turns load-more off, and a
        // page of 10 turns it on.
        if (list == null || list.isEmpty() || list.size() < 10)
            mActivity.setLoadEnable(false);
        else
            mActivity.setLoadEnable(true);
    }

    @Override
    public void onOther(Object[] objects, boolean isCache) {
        // Extra objects that come from cache are ignored; only fresh ones reach the adapter.
        if (!isCache)
            mAdapter.addOtherData(objects);
    }

    @Override
    public void onComplete() {
        // Runs after both refresh and load-more requests, so the activity's reset must handle
        // either state.
        mActivity.resetRefreshLayoutStatus();
    }
}
