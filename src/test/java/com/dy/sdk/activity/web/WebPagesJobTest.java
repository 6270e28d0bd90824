/*
 * Opens the in-app web screens on a text file that the test server serves from its fs address.
 * Each test checks the title that is shown and the URL last loaded into the web view, read through
 * the web view's Robolectric shadow. webViewOf and the second test reach the web view by walking
 * fixed child positions in the layout.
 */
package com.dy.sdk.activity.web;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;
import com.dy.sdk.R;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.view.CommonWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app web pages, opened as a course's link (CourseContentActivity) and as the "我的吐槽"
 * shortcut of the Me tab (FragmentPersonCenter).
 */
public class WebPagesJobTest extends JobTestBase {

    private String page() {
        return server().address("fs") + "/files/f1/install-jdk.txt";
    }

    /** the platform web view inside the page's CommonWebView */
    private static WebView webViewOf(CommonWebViewActivity activity) {
        ViewGroup content = activity.findViewById(R.id.contentView);
        // The CommonWebView is taken as the last child of contentView, and the platform WebView as
        // the first child of its first child. Any change to that nesting breaks the casts.
        CommonWebView view = (CommonWebView) content.getChildAt(content.getChildCount() - 1);
        return (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    private static String titleOf(CommonWebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    @Test
    public void courseLinkOpensWithItsTitle() {
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.getJumpIntent(RuntimeEnvironment.getApplication(), page(), "安装 JDK")).setup().get();

        assertEquals("安装 JDK", titleOf(activity));
        assertEquals(page(), shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void meTabShortcutOpensPageInWebViewScreen() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getStartIntent(RuntimeEnvironment.getApplication(), page(), "我的吐槽")).setup().get();

        ViewGroup root = activity.findViewById(android.R.id.content);
        // In this screen the web view sits at the first child of the first child of
        // android.R.id.content.
        CWebView web = (CWebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // This screen shows its title as the activity title, not in a toolbar TextView as
        // CommonWebViewActivity does.
        assertEquals("我的吐槽", activity.getTitle().toString());
        assertEquals(page(), shadowOf(web).getLastLoadedUrl());
    }
}
