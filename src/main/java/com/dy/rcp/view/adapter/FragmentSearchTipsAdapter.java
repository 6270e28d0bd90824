package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想列表：输入时匹配到的课程标题，行高按屏幕高度的1/14
 */
public class FragmentSearchTipsAdapter extends BaseAdapter {
    private Context mContext;
    private List<CourseSearchResult> mList = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;

    public FragmentSearchTipsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置要显示的课程列表（直接引用，之后调用notifyDataSetChanged刷新）
     */
    public void getList(List<CourseSearchResult> list) {
        this.mList = list == null ? new ArrayList<CourseSearchResult>() : list;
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
    public CourseSearchResult getItem(int position) {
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
        tv.setText(mList.get(position).getTitle());
        return tv;
    }
}
