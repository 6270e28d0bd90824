/*
 * Rows show each matching course's getTitle. Row size, reuse and list handling all come from
 * SearchTextListAdapter.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;

import com.dy.rcp.bean.CourseSearchResult;

/**
 * 搜索联想列表：输入时匹配到的课程标题，行高按屏幕高度的1/14
 */
public class FragmentSearchTipsAdapter extends SearchTextListAdapter<CourseSearchResult> {

    public FragmentSearchTipsAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence textOf(CourseSearchResult item) {
        return item.getTitle();
    }
}
