/*
 * Click handler for a hot search term. When online and the context is a SearchActivity, it opens
 * the search results for the term and fills the term into the search box. When offline it shows a
 * short toast, and online clicks from any other context do nothing.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.view.View;

import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;

/**
 *
 * 热搜词条点击事件
 */

class FlowTextViewListener implements View.OnClickListener {

    private String flowText;
    private Context parentContext;

    public FlowTextViewListener(String text, Context context) {
        flowText = text;
        this.parentContext = context;
    }

    @Override
    public void onClick(View view) {
        //先判断用户是否联网，当用户在线时才进行跳转
        if (InternetUtil.hasInternet(parentContext)) {
            //判断是否是搜索页面的热搜
            if ( parentContext instanceof SearchActivity) {
                SearchActivity sa = (SearchActivity) parentContext;
                //在调出搜索详情页的基础上，顺便将搜索内容填入
                sa.setSearchDetailFragment(flowText);
                sa.setSearchEditText(flowText);
            }
        } else {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }
    }
}
