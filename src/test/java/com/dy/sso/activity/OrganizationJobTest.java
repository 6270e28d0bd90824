/*
 * Tests an organisation application by teacher1, who is u2 on the server, from the Me tab's
 * organisation row. The row's target is known only after the server answers, so clickOrgOnMeTab
 * polls for the started Intent: first the application form, then, once u2 has applied, the list of
 * applications. The form's organisation is chosen in a dialog whose list comes from the server.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A verified user applies to join an organisation from the Me tab; the application then
 * shows in the organisation list, waiting for review.
 */
public class OrganizationJobTest extends SsoJobTestBase {

    /** the screen the Me tab opens for organisation certification */
    private Intent clickOrgOnMeTab() throws Exception {
        final StudentMainActivity main = openMeTab();
        main.findViewById(com.dy.rcpsdk.R.id.rel_org).performClick();
        final Intent[] next = new Intent[1];
        // The lambda stores the first started Intent in a one-element array so it can be returned
        // once the wait ends.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void applicationIsSentAndListed() throws Exception {
        signIn("teacher1", "123456");
        Intent next = clickOrgOnMeTab();
        final OrganizationAuthActivity apply = Robolectric.buildActivity(OrganizationAuthActivity.class, next).setup().get();

        apply.findViewById(R.id.et_organization_name).performClick();
        // The picker is a dialog filled from the server, so the wait is for a latest dialog that
        // holds the list view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView orgs = (ListView) picker.findViewById(R.id.listView);
        // populateItems has the shadow create the list's item views so the click below can reach
        // an item.
        shadowOf(orgs).populateItems();
        // Position getHeaderViewsCount() is the first organisation after any headers, o1 as the
        // check below shows.
        orgs.performItemClick(null, orgs.getHeaderViewsCount(), 0);
        picker.findViewById(R.id.tv_title_right).performClick();
        apply.findViewById(R.id.et_organization_year).performClick();
        type(apply, R.id.edt_organization_id, "T001");
        type(apply, R.id.et_persion_name, "王芳");
        apply.findViewById(R.id.btn_submit_organization).performClick();
        waitUntil(apply::isFinishing);

        String applied = userValue("u2", "attrs.org");
        // The application is stored under attrs.org of u2 with orgid o1 and status 100.
        assertTrue(applied, applied.contains("\"orgid\":\"o1\"") && applied.contains("\"status\":100"));
        final OrganizationAuthListActivity list = Robolectric.buildActivity(OrganizationAuthListActivity.class,
                clickOrgOnMeTab()).setup().get();
        // The list loads asynchronously; the test passes once its recycler holds at least one
        // item.
        waitUntil(() -> ((com.dy.kxmodule.view.KxDataSwipeRefreshLayout) list.findViewById(R.id.listView))
                .getRecyclerView().getAdapter().getItemCount() > 0);
    }
}
