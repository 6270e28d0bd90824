/*
 * Course list adapter whose direction, fixed at construction, decides whether its single item type
 * 0 uses a horizontal or a vertical holder.
 */
package com.dy.rcp.module.home.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.home.adapter.holder.home.child.HomeCourseHorizontalHolder;
import com.dy.rcp.module.home.adapter.holder.home.child.HomeCourseVerticalHolder;

/**********************************
 * @category 课程适配器（方向 0 为横向，其余为纵向）
 **********************************/
public class HomeCourseAdapter extends BaseMultipleTypeAdapter {

    /**
     * 0 selects horizontal; every other value selects vertical.
     */
    private int mDirection;

    public HomeCourseAdapter(Context context, int direction) {
        super(context);
        mDirection = direction;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        // A new array is returned on each call, but it always holds exactly one holder, chosen by
        // mDirection.
        return mDirection == 0
                ? new ItemHolder[] {new HomeCourseHorizontalHolder(0)}
                : new ItemHolder[] {new HomeCourseVerticalHolder(0)};
    }

}
