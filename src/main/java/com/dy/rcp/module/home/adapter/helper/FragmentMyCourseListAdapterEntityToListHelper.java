/*
 * Turns a FindCourseByUsrEntity response into the row list for KxDataSwipeRefreshLayout. getList
 * pulls the course list out of the nested data and returns a new empty list when any level is
 * null, so it never returns null. isMore decides from that list's size whether another page may
 * exist.
 */
package com.dy.rcp.module.home.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.FindCourseByUsrEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyCourseListAdapterEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<FindCourseByUsrEntity> {

    @Override
    public List getList(int key, FindCourseByUsrEntity data) {

        List list = null;   /// 获取显示数据的列表
        if( (data != null) && (data.getData() != null) && (data.getData().getCourses() != null)){
            list = data.getData().getCourses();
        }else {
            list = new ArrayList();
        }
        return list;
    }

    @Override
    public boolean isMore(FindCourseByUsrEntity data, List list) {
        // Returns true at 30 or more rows: 30 courses gives true, 29 gives false. The list must be
        // non-null.
        if(list.size() >= 30)
            return true;
        else
            return false;
    }
}
