/*
 * Turns one ListAppraiseByTeacherEntity page into the rows the swipe layout shows: one student
 * record per user who wrote an appraisal on this page and was not already in the adapter's earlier
 * user map. It also forwards the page's statistics to OnGetData and uses the page's appraisal
 * count to decide whether more pages exist.
 */
package com.dy.rcp.module.course.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.ListAppraiseByTeacherEntity;
import com.dy.rcp.module.course.adapter.ActivityCourseServiceAppraiseListAdapter;
import com.dy.sso.bean.NewUserData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCourseServiceAppraiseListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListAppraiseByTeacherEntity> {
    public interface OnGetData {
        void getStatistics(List<ListAppraiseByTeacherEntity.StatisticsBean> statistics);
    }


    private ActivityCourseServiceAppraiseListAdapter mAdapter;
    private OnGetData mOnGetData;
    /**
     * Appraisals of the last page passed to getList; null when that page had no data, which makes
     * isMore report no more pages.
     */
    private List<AppraiseBodyEntity> mApps;

    public ActivityCourseServiceAppraiseListAdapterHelper(OnGetData onGetData, ActivityCourseServiceAppraiseListAdapter adapter) {
        mOnGetData = onGetData;
        mAdapter = adapter;
    }

    @Override
    public List getList(int postion, ListAppraiseByTeacherEntity listAppraiseByTeacherEntity) {
        List<NewUserData.Data.Usr> usrs = new ArrayList<>();
        mApps = null;
        if (listAppraiseByTeacherEntity != null && listAppraiseByTeacherEntity.getData() != null) {
            if (listAppraiseByTeacherEntity.getData().getApps() != null) {
                mApps = listAppraiseByTeacherEntity.getData().getApps();
                Map<String, NewUserData.Data.Usr> map = mAdapter.getOlderUsr();
                Map<String, NewUserData.Data.Usr> realData = listAppraiseByTeacherEntity.getData().getUser();
                // Each appraisal's uid is matched against the page's user keys; the usrs.contains
                // check keeps a student with several appraisals from being added twice.
                for (int i = 0; i < mApps.size(); i++) {
                    AppraiseBodyEntity appraiseBodyEntity = mApps.get(i);
                    String uid = appraiseBodyEntity.getUid();
                    Iterator<Map.Entry<String, NewUserData.Data.Usr>> iterator = realData.entrySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next().getKey();
                        if (uid.equals(key) && !usrs.contains(realData.get(key))) {
                            // skip users already shown on earlier pages
                            if (map == null || map.containsKey(key)) {
                                continue;
                            }
                            usrs.add(realData.get(key));
                        }

                    }
                }
                if (mOnGetData != null) {
                    mOnGetData.getStatistics(listAppraiseByTeacherEntity.getData().getStatistics());
                }
            }
        }
        return usrs;
    }

    @Override
    public boolean isMore(ListAppraiseByTeacherEntity listAppraiseByTeacherEntity, List list) {
        // A page with fewer than 30 appraisals, e.g. 12, is taken as the last one; exactly 30 asks
        // for another page.
        return !(mApps == null || mApps.size() < 30);
    }
}
