/*
 * Base class for the search page's lists, whose rows are single TextViews. Subclasses only decide
 * which text an item shows. The screen sizes pushed in by setScreenWidth and setScreenHeight set
 * the row size, which getView applies when a row view is first inflated.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的单行文字列表：每行一项，行高按屏幕高度的1/14；每行的文字由 textOf 给出
 */
public abstract class SearchTextListAdapter<T> extends SimpleAdapter<T> {
    /**
     * Zero means not set. getView then keeps the layout's own sizes.
     */
    private int screenWidth;
    private int screenHeight;

    public SearchTextListAdapter(Context context) {
        super(context, null);
    }

    /**
     * 设置要显示的列表（直接引用，之后调用notifyDataSetChanged刷新）
     */
    public void setList(List<T> list) {
        this.mData = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 一行显示的文字
     */
    protected abstract CharSequence textOf(T item);

    /**
     * Call this before any rows are created, because recycled rows keep the size they were built
     * with.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rcpui_item_text, parent, false);
            if (screenHeight > 0) {
                // Example: a screen height of 1920 px gives a minimum row height of 1920 / 14 =
                // 137 px, after integer division.
                tv.setMinHeight(screenHeight / 14);
            }
            if (screenWidth > 0) {
                tv.setMaxWidth(screenWidth);
            }
        }
        tv.setText(textOf(getItem(position)));
        return tv;
    }
}
