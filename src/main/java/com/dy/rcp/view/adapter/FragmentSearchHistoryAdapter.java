/*
 * Uses each stored keyword string as its row text unchanged; everything else comes from
 * SearchTextListAdapter.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;

/**
 * 搜索历史列表：每行一个搜索过的关键词，行高按屏幕高度的1/14
 */
public class FragmentSearchHistoryAdapter extends SearchTextListAdapter<String> {

    public FragmentSearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence textOf(String item) {
        return item;
    }
}
