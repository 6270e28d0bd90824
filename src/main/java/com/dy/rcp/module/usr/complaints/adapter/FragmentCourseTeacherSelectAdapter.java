/*
 * A teacher list adapter with one holder type that carries the search key and the selected user
 * id, which holders can read through the getters. A pick goes through setSelectUsr, which stores
 * the uid and user and then passes both to the listener given at construction.
 */
package com.dy.rcp.module.usr.complaints.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.usr.complaints.holder.FragmentCourseTeacherSelectAdapterHolder;
import com.dy.sso.bean.NewUserData;

public class FragmentCourseTeacherSelectAdapter extends BaseMultipleTypeAdapter {

    private String mSelectUid;

    private String mKey;

    private OnSelectTeachListener mSelectTeachListener;

    public FragmentCourseTeacherSelectAdapter(Context context, OnSelectTeachListener listener, String key, String selectUid) {
        super(context);
        mSelectUid = selectUid;
        mKey = key;
        mSelectTeachListener = listener;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[] {new FragmentCourseTeacherSelectAdapterHolder(0)};
    }

    public String getSelectUid() {
        return mSelectUid;
    }

    public String getKey() {
        return mKey;
    }

    private NewUserData.Data.Usr mSelectUsr;


    /**
     * 设置选中usr
     *
     * @param uid  选中的uid
     * @param usr  选中的usr
     */
    public void setSelectUsr(String uid, NewUserData.Data.Usr usr) {
        // The new choice is stored before the listener runs, so a getSelectUid call made inside
        // the callback already returns the new uid.
        mSelectUid = uid;
        mSelectUsr = usr;

        if (mSelectTeachListener != null) {
            mSelectTeachListener.selectTeacher(uid, mSelectUsr);
        }
    }

    /**
     * The hosting screen implements this to receive the chosen teacher's uid and user. When no
     * listener was given, the adapter skips the call.
     */
    public interface OnSelectTeachListener {
        void selectTeacher(String uid, NewUserData.Data.Usr usr);
    }
}
