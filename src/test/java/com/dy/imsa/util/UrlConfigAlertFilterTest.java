package com.dy.imsa.util;

import android.app.Application;
import android.content.Context;

import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.H;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The warning list (J35) asks for every status (10,20,30) unless a status is chosen, and the
 * search adds the teacher id only when the statuses are narrowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlConfigAlertFilterTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        H.CTX = context;
        UrlConfig.COUNT = "";
        UrlConfig.RCPHOST = "rcp.test";
        CConfigUtil.setCount(context, "http://127.0.0.1:9/count/");
    }

    @Test
    public void centerMessageWithoutStatusListsAllStatuses() {
        String url = UrlConfig.getAlertCenterMessage("tk", 1, 20, null, null, null);
        assertTrue(url, url.startsWith("http://127.0.0.1:9/count/usr/api/listWarning?ret=70&status=10,20,30&"));
        assertFalse(url, url.contains("extent="));
    }

    @Test
    public void centerMessageWithCourseListFiltersByCourse() {
        List<UserCourseClassBean.DataBean.CsBean> courses = new ArrayList<>();
        courses.add(new UserCourseClassBean.DataBean.CsBean());
        String url = UrlConfig.getAlertCenterMessage("tk", 1, 20, courses, "20", "import");
        assertTrue(url, url.contains("ret=68&status=20&"));
        assertTrue(url, url.endsWith("&extent=import"));
    }

    @Test
    public void searchAddsTeacherOnlyForNarrowedStatus() {
        assertFalse(UrlConfig.getAlertSearch("tk", "k", 1, 20, "10,20,30").contains("&tid="));
        assertTrue(UrlConfig.getAlertSearch("tk", "k", 1, 20, "20").contains("&tid="));
    }
}
