package com.dy.sdk.utils.credential;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.aldeza.util.OkHttpHelper;
import com.dy.ebssdk.doQuestion.nativeJs.NativeJsCall;
import com.dy.rcp.JobTestBase;
import com.dy.sdk.activity.web.CommonWebViewActivity;
import com.dy.sdk.crosswalk.CWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A question page's attachment link (NativeJsCall, the bridge of the exam pages) is opened
 * through a download credential: the app asks for one and opens the file's address with it.
 */
public class DownloadCredentialJobTest extends JobTestBase {

    private static final String CONTENT = "实验一的步骤：先连电路，再测电压。";

    private Activity page;

    /** a protected file of the teacher, and the question page's bridge as the exam screen makes it */
    private NativeJsCall openQuestionPage() {
        server().data().insert("files", Data.o("id", "pf1", "name", "lab1.txt", "uid", "u2", "pub", false, "content", CONTENT));
        page = Robolectric.buildActivity(Activity.class).setup().get();
        return new NativeJsCall(new CWebView(page), new ImageView(page), "q1", "short", 1);
    }

    @Test
    public void attachmentLinkOpensWithCredential() throws Exception {
        signIn("student1", "123456");
        openQuestionPage().clickFile("link", "pf1", "", null, "lab1.txt", 0);

        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(CommonWebViewActivity.VALUE_URL);
        String body = OkHttpHelper.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertEquals(CONTENT, body);
    }

    @Test
    public void withoutSessionNoCredentialAndUserIsTold() throws Exception {
        openQuestionPage().clickFile("link", "pf1", "", null, "lab1.txt", 0);

        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
