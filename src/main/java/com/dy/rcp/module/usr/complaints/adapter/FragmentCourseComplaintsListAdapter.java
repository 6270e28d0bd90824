/*
 * A list adapter with one holder type that also keeps the info part of each ListInfoEntity passed
 * through call, so callers can read it back with getInfo.
 */
package com.dy.rcp.module.usr.complaints.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.ListInfoEntity;
import com.dy.rcp.module.usr.complaints.holder.FragmentCourseComplaintsListHolder;

public class FragmentCourseComplaintsListAdapter extends BaseMultipleTypeAdapter {

    public FragmentCourseComplaintsListAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[] {new FragmentCourseComplaintsListHolder(0)};
    }

    private ListInfoEntity.Info mInfo;

    @Override
    public void call(Object... objs) {
        super.call(objs);
        // mInfo changes only when the first argument is a ListInfoEntity whose data is non-null.
        // Any other call keeps the previous value, and the value is null until such an entity
        // arrives.
        if (objs != null && objs.length != 0 && objs[0] instanceof ListInfoEntity) {
            ListInfoEntity entities = (ListInfoEntity) objs[0];
            if (entities.getData() != null) {
                mInfo = entities.getData().getInfo();
            }
        }
    }

    public ListInfoEntity.Info getInfo() {
        return mInfo;
    }
}
