/*
 * A course list adapter with one holder type that gathers user records from each FindContactEntity
 * it receives and hands them to a listener together with the chosen course. call merges each
 * entity's user map into mUsr. selectCourse then passes the course and the whole gathered map to
 * the listener, and records the course id so that getSelectId returns it.
 */
package com.dy.rcp.module.usr.complaints.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.FindContactEntity;
import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.rcp.module.usr.complaints.holder.FragmentSelectUsrCourseAdapterHolder;
import com.dy.sso.bean.NewUserData;

import java.util.HashMap;
import java.util.Map;

public class FragmentSelectUsrCourseAdapter extends BaseMultipleTypeAdapter {

    private OnSelectCourseListener mSelectCourseListener;

    private String mSelectId;

    private String mKey;

    /**
     * Users gathered across every call. Because of putAll, a later entity overwrites an entry with
     * the same key, and entries are never removed.
     */
    private Map<String, NewUserData.Data.Usr> mUsr = new HashMap<>();

    public FragmentSelectUsrCourseAdapter(Context context, OnSelectCourseListener listener, String selectId, String key) {
        super(context);
        mSelectCourseListener = listener;
        mSelectId = selectId;
        mKey = key;
    }

    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs != null && objs.length != 0 && objs[0] instanceof FindContactEntity) {
            FindContactEntity entity = (FindContactEntity) objs[0];
            if (entity != null && entity.getData() != null && entity.getData().getUsr() != null) {
                mUsr.putAll(entity.getData().getUsr());
            }
        }
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[] {new FragmentSelectUsrCourseAdapterHolder(0)};
    }

    public void selectCourse(CourseContactEntity courseContactEntity) {
        // The listener receives the live mUsr map itself, and it runs before mSelectId changes.
        if (mSelectCourseListener != null) {
            mSelectCourseListener.selectCourse(courseContactEntity, mUsr);
        }
        // A null course still reaches the listener but leaves the previous selected id in place.
        if (courseContactEntity != null) {
            mSelectId = courseContactEntity.get_id();
        }
    }

    public String getSelectId() {
        return mSelectId;
    }

    public String getKey() {
        return mKey;
    }

    public interface OnSelectCourseListener {
        void selectCourse(CourseContactEntity courseContactEntity, Map<String, NewUserData.Data.Usr> usr);
    }
}
