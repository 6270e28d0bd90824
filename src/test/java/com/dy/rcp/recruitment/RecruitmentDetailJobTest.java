/*
 * Opens the detail screen for invitation dv1 of position p1 as student1 and finds its WebView. It
 * then drives a refusal through the script bridge and the reason dialog. Afterwards it checks the
 * invitation stored on the mock server and the page's last loaded URL. The second test first marks
 * the invitation as agreed on the server. The refusal is then turned down, its message appears as
 * a toast, and the stored status is left as it was.
 */
package com.dy.rcp.recruitment;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job's detail page opens for an invitation; when the page asks to refuse it, the app
 * asks for the reason, sends the refusal and reloads the page; a refusal the server turns down
 * is shown to the user.
 */
public class RecruitmentDetailJobTest extends RecruitJobTestBase {

    /**
     * Set by openInvitation, which each test calls before anything else.
     */
    private RecruitmentDetailActivity activity;
    private WebView page;

    private void openInvitation() throws Exception {
        signIn("student1", "123456");
        activity = Robolectric.buildActivity(RecruitmentDetailActivity.class,
                RecruitmentDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "p1", "dv1",
                        RecruitmentDetailActivity.TYPE_INVITED)).setup().get();
        // The WebView is reached by position: the first child of contentView, then the first child
        // of that child's first child. A change in that view nesting breaks this lookup.
        ViewGroup web = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contentView)).getChildAt(0);
        page = (WebView) ((ViewGroup) web.getChildAt(0)).getChildAt(0);
    }

    private void refuseWith(String reason) throws Exception {
        // the page's script calls mobile.performAction("goToRefuse", iid)
        activity.new MJavaInterface().performAction("goToRefuse", "dv1");
        // The refusal dialog is the latest one shown, with an input field for the reason.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(reason);
        findText(dialog.getWindow().getDecorView(), activity.getString(R.string.rcp_confirm_s)).performClick();
    }

    @Test
    public void refuseInvitationSendsReasonAndReloadsPage() throws Exception {
        openInvitation();
        // The page URL carries the position id as rid and the invitation id as iid.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/recruitment/job-detail?rid=p1&"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&iid=dv1&"));

        refuseWith("已找到工作");
        final JsonObject invite = server().data().byId("deliveries", "dv1");
        // The reload call is the sign that the refusal round trip has finished, so the stored
        // status and reason are checked only after it.
        waitUntil(() -> "javascript:reload()".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals("refuse", invite.get("status").getAsString());
        assertEquals("已找到工作", invite.get("reason").getAsString());
    }

    @Test
    public void refusingAHandledInvitationShowsServerMessage() throws Exception {
        // Marking the invitation as agreed before the screen opens makes the server reject the
        // refusal.
        server().data().byId("deliveries", "dv1").addProperty("status", "agree");
        openInvitation();
        refuseWith("不去了");
        waitUntil(() -> "该邀请已处理".equals(ShadowToast.getTextOfLatestToast()));
        // The stored status stays agree after the rejected refusal.
        assertEquals("agree", server().data().byId("deliveries", "dv1").get("status").getAsString());
    }
}
