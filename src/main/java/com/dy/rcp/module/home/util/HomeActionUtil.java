/*
 * Turns a home-page action into a screen launch, chosen by an exact, case-sensitive match on the
 * target string: a web page, a course detail, a course search, or the job page. For a search, the
 * action's extra attributes are turned into a search intent whose filter is a single group-to-tags
 * pair serialised as JSON. An empty or unrecognised target starts nothing.
 */
package com.dy.rcp.module.home.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldeza.util.GsonUtil;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.recruitment.activity.FindJobActivity;
import com.dy.rcp.module.search.activity.SearchCourseActivity;
import com.dy.sdk.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class HomeActionUtil {

    public static void action(Context context, String target, String url, LoadPageEntity.ActionAttrsEntity ext) {
        // An empty or null target is ignored, so no activity starts.
        if (!TextUtils.isEmpty(target)) {
            if (target.equals("url")) {
                context.startActivity(WebViewActivity.getStartIntent(context, url));
            } else if (target.equals("course")) {
                // The url value is passed as the third argument of the course intent, and an empty
                // string as the second.
                context.startActivity(NewlyCourseDetailActivity.getIntent(context, "", url));
            } else if (target.equals("searchCourse")) {
                Intent i = getJumpCourseIntent(context, ext);
                // The intent is null when ext is missing or building it threw, and then the tap
                // does nothing.
                if (i != null)
                    context.startActivity(i);

            } else if (target.equals("recruit")) {
                Intent intent = new Intent(context, FindJobActivity.class);
                context.startActivity(intent);
            }
        }
    }

    private static Intent getJumpCourseIntent(Context context, LoadPageEntity.ActionAttrsEntity ext) {
        Intent intent = null;
        if (ext == null) {
            return intent;
        }

        try {
            // Each null attribute becomes "", so the later checks and the JSON never see null.
            String top = ext.getTop() == null ? "" : ext.getTop();
            String group = ext.getGroup() == null ? "" : ext.getGroup();
            String tags = ext.getTags() == null ? "" : ext.getTags();

            String expJson = "{}";
            // Example: group "grade" with tags "a,b" gives {"grade":"a,b"}. An empty group keeps
            // "{}", even when tags are present.
            if (!TextUtils.isEmpty(group)) {
                Map<String, String> groupMap = new HashMap<>();
                groupMap.put(group, tags == null ? "" : tags);
                //具体的值要 Map转成Json
                expJson = GsonUtil.toJson(groupMap);
            }

            // top is passed for both of the first two string parameters.
            intent = SearchCourseActivity.getJumpIntent(context, top, top, expJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}
