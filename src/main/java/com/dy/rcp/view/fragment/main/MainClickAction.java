/*
 * Subclasses supply a target, a URL and a description, and click turns them into navigation. "url"
 * opens a web page with the URL and description, and "course" opens course detail with a fixed
 * title and the URL as its argument. "recruit" opens the job list, and "searchCourse" hands off to
 * selfClickAction, which does nothing unless overridden. Any other target does nothing, and a null
 * target throws NullPointerException from the string switch.
 */
package com.dy.rcp.view.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.rcp.module.recruitment.activity.FindJobActivity;

public abstract class MainClickAction {
    public static final String TARGET_URL = "url";
    public static final String TARGET_COURSE = "course";
    public static final String TARGET_RECRUIT = "recruit";
    public static final String TARGET_SEARCH = "searchCourse";

    protected abstract String getTarget();

    protected abstract String getUrl();

    protected abstract String getDesc();

    /**
     * The case labels are literals equal to the TARGET_ constants above, so both must change
     * together.
     */
    public void click(Context context) {
        switch (getTarget()) {
            case "url":
                Intent intent = WebViewActivity.getStartIntent(context, getUrl(), getDesc());
                context.startActivity(intent);
                break;
            case "course":
                Intent intent2 = NewlyCourseDetailActivity.getIntent(context, "课程详情", getUrl());
                context.startActivity(intent2);
                break;
            case "recruit":
                // The context is cast to Activity here, so the "recruit" target needs an Activity
                // context.
                Intent intent3 = FindJobActivity.getStartIntent((Activity) context);
                context.startActivity(intent3);
                break;
            case "searchCourse":
                /** 搜索附加的处理 **/
                selfClickAction(context);
                break;
        }
    }

    /********************* 点击事件的扩展点 *************/
    // 搜索时候的扩展点
    protected void selfClickAction(Context context) {

    }
    /********************* 点击事件的扩展点 *************/
}
