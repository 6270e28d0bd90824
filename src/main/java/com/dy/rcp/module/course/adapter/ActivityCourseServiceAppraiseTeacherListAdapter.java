/*
 * Holds what the teacher-side appraisal list needs beside its rows: appraisals keyed by student id
 * and per-student rate statistics, both filled from each ListTeacherAndAppraiseEntity passed to
 * call(). Row holders read getAppraiseBody with a user's id, and the click handler reads
 * getStatistics and getCid to open the publish or detail screen.
 */
package com.dy.rcp.module.course.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.ListTeacherAndAppraiseEntity;
import com.dy.rcp.module.course.adapter.holder.ActivityCourseServiceAppraiseTeacherListAdapterHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCourseServiceAppraiseTeacherListAdapter extends BaseMultipleTypeAdapter {
    private String mCid;
    private Map<String, List<AppraiseBodyEntity>> mAppraiseBody = new HashMap<>();
    /**
     * Student id to a map of counts; null until a response carries a non-empty rate map.
     */
    private HashMap<String, HashMap<String, Integer>> mStatistics;


    public ActivityCourseServiceAppraiseTeacherListAdapter(Context context, String cId) {
        super(context);
        mCid = cId;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new ActivityCourseServiceAppraiseTeacherListAdapterHolder(0)};
    }

    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs == null || objs.length == 0) {
        } else {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof ListTeacherAndAppraiseEntity) {
                    ListTeacherAndAppraiseEntity entity = (ListTeacherAndAppraiseEntity) objs[i];
                    if (entity.getData() != null) {
                        if (entity.getData().getApps() != null && entity.getData().getApps() != null && !entity.getData().getApps().isEmpty()) {
                            // putAll keeps entries from earlier responses and lets a later
                            // response replace the list for a student id already present.
                            mAppraiseBody.putAll(entity.getData().getApps());
                        }
                        if (entity.getData().getRate() != null && !entity.getData().getRate().isEmpty()) {
                            // Replaced, not merged: only the latest non-empty rate map is kept, as
                            // a shallow copy of its outer map.
                            mStatistics = new HashMap<>(entity.getData().getRate());
                        }
                    }
                }
            }
        }

    }

    public String getCid() {
        return mCid;
    }

    public HashMap<String, HashMap<String, Integer>> getStatistics() {
        return mStatistics;
    }

    public List<AppraiseBodyEntity> getAppraiseBody(String key) {
        return mAppraiseBody.get(key);
    }
}
