/*
 * Hands a user list straight to the refresh layout as its rows, replacing null with an empty list.
 * isMore returns false, so the list is loaded as one page.
 */
package com.dy.rcp.module.usr.complaints.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.sso.bean.NewUserData;

import java.util.ArrayList;
import java.util.List;

public class FragmentCourseTeacherSelectEntityToList implements KxDataSwipeRefreshLayout.EntityToListHelper<List<NewUserData.Data.Usr>> {
    @Override
    public List getList(int page, List<NewUserData.Data.Usr> data) {
        if (data == null) {
            return new ArrayList();
        }
        return data;
    }

    @Override
    public boolean isMore(List<NewUserData.Data.Usr> data, List list) {
        return false;
    }
}
