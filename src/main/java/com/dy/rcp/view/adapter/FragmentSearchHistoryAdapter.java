package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表：每行一个搜索过的关键词，行高按屏幕高度的1/14
 */
public class FragmentSearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;

    public FragmentSearchHistoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置要显示的关键词列表（直接引用，之后调用notifyDataSetChanged刷新）
     */
    public void getList(List<String> list) {
        this.mList = list == null ? new ArrayList<String>() : list;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rcpui_item_text, parent, false);
            if (screenHeight > 0) {
                tv.setMinHeight(screenHeight / 14);
            }
            if (screenWidth > 0) {
                tv.setMaxWidth(screenWidth);
            }
        }
        tv.setText(mList.get(position));
        return tv;
    }
}
