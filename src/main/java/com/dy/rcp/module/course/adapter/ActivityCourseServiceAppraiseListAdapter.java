/*
 * Collects the appraisals and student records passed to call() and keeps them grouped by student
 * uid for the row holders. Each call appends the new appraisals and copies the current users into
 * mOlderUsr before merging in the new users. It then rebuilds the uid-to-appraisals map from
 * everything gathered so far. A pull-down refresh on the swipe layout empties the gathered data
 * first. The row holder reads getAppraiseBody with a user's id, and the list helper reads
 * getOlderUsr to tell which users were merged before the latest page.
 */
package com.dy.rcp.module.course.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.ListAppraiseByTeacherEntity;
import com.dy.rcp.module.course.adapter.holder.ActivityCourseServiceAppraiseListAdapterHolder;
import com.dy.sso.bean.NewUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCourseServiceAppraiseListAdapter extends BaseMultipleTypeAdapter {
    private String mCid;
    /**
     * Uid to that student's appraisals; it is rebuilt in full at the end of every call().
     */
    private HashMap<String, List<AppraiseBodyEntity>> mAppraiseBody = new HashMap<>();
    private ArrayList<AppraiseBodyEntity> mAppraiseBodyList = new ArrayList<>();
    private Map<String, NewUserData.Data.Usr> mUsr = new HashMap<>();
    /**
     * Copy of mUsr taken just before the latest non-empty user map was merged, so it holds only
     * users from earlier responses.
     */
    private Map<String, NewUserData.Data.Usr> mOlderUsr = new HashMap<>();

    private KxDataSwipeRefreshLayout mSwipeRefreshLayout;

    public ActivityCourseServiceAppraiseListAdapter(Context context, String cId, KxDataSwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        mCid = cId;
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new ActivityCourseServiceAppraiseListAdapterHolder(0)};
    }

    @Override
    public void call(Object... objs) {
        super.call(objs);
        // On a pull-down refresh the accumulated appraisals, groups and users are emptied so the
        // incoming response starts a fresh list; mOlderUsr is not reset here and is only replaced
        // at the next merge of users.
        if (mSwipeRefreshLayout.getRefreshLayout().getIsDropDown()) {
            mAppraiseBodyList.clear();
            mAppraiseBody.clear();
            mUsr.clear();
        }
        if (objs == null || objs.length == 0) {
        } else {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof ListAppraiseByTeacherEntity) {
                    ListAppraiseByTeacherEntity entity = (ListAppraiseByTeacherEntity) objs[i];
                    if (entity.getData() != null) {
                        if (entity.getData().getApps() != null && entity.getData().getApps() != null && !entity.getData().getApps().isEmpty()) {
                            mAppraiseBodyList.addAll(new ArrayList<AppraiseBodyEntity>(entity.getData().getApps()));
                        }
                        if (entity.getData().getUser() != null && !entity.getData().getUser().isEmpty()) {
                            // Snapshot taken before putAll; after putAll, mUsr also holds this
                            // page's users.
                            mOlderUsr = new HashMap<>(mUsr);
                            mUsr.putAll(entity.getData().getUser());
                        }
                    }
                }
            }
        }

        // Example: appraisals with uids a, b, a and users {a, c} give a → [first, third] and c →
        // [], while b gets no entry because only known users become keys.
        if (mUsr != null && mAppraiseBodyList != null && !mAppraiseBodyList.isEmpty()) {
            // group the appraisals by the uid of each known user
            Iterator<Map.Entry<String, NewUserData.Data.Usr>> iterator = mUsr.entrySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().getKey();
                ArrayList<AppraiseBodyEntity> copyList = new ArrayList<>();
                for (int i = 0; i < mAppraiseBodyList.size(); i++) {
                    AppraiseBodyEntity appraiseBodyEntity = mAppraiseBodyList.get(i);
                    if (appraiseBodyEntity != null && key.equals(appraiseBodyEntity.getUid())) {
                        copyList.add(appraiseBodyEntity);
                    }
                }
                mAppraiseBody.put(key, copyList);
            }
        }

    }

    public String getCid() {
        return mCid;
    }

    public List<AppraiseBodyEntity> getAppraiseBody(String key) {
        return mAppraiseBody.get(key);
    }

    public Map<String, NewUserData.Data.Usr> getOlderUsr() {
        return mOlderUsr;
    }
}
