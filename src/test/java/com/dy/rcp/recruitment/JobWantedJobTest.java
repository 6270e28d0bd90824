/*
 * Checks the job seeker's invitations and deliveries screen and the detail screen's history
 * action, with student1 signed in. The first test waits until both tabs' "all" pages have one row
 * each and checks the delivery row's title and reason. It then taps the invitation and checks the
 * detail intent's extras. The second test opens the detail directly and calls its script bridge to
 * open the progress screen. allList walks the fragment tree again on every poll because the pages
 * are created asynchronously.
 */
package com.dy.rcp.recruitment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ResumeEntity;
import com.dy.rcp.module.recruitment.activity.JobWantedActivity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.fragment.FragmentJobWantedList;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.PostProgressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My invitations and my deliveries with their status and reason; an invitation opens the
 * job's detail for it, and the page's history opens the progress screen.
 */
public class JobWantedJobTest extends RecruitJobTestBase {

    /** the "all" list of the invitations (type 1) or deliveries (type 2) */
    private static KxDataSwipeRefreshLayout allList(JobWantedActivity activity, int type) {
        // Searches two levels of fragments: first the list fragment whose type argument matches,
        // then its child page whose status argument is empty.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentJobWantedList && f.getArguments().getInt("type") == type) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if ("".equals(page.getArguments().getString("status"))) {
                        // Needs the page's view to exist, since the refresh layout is found inside
                        // it.
                        return (KxDataSwipeRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
                    }
                }
            }
        }
        // Null while the fragments are not yet attached; the test's wait keeps polling until both
        // lists are found.
        return null;
    }

    private static List<Object> rows(KxDataSwipeRefreshLayout list) {
        return ((BaseMultipleTypeAdapter) list.getRecyclerView().getAdapter()).getListData();
    }

    @Test
    public void listsInvitationsAndDeliveriesAndOpensInvitation() throws Exception {
        signIn("student1", "123456");
        final JobWantedActivity activity = Robolectric.buildActivity(JobWantedActivity.class).setup().get();
        // Both lists and both row counts are checked again on each poll, since each tab loads on
        // its own.
        waitUntil(() -> allList(activity, 1) != null && allList(activity, 2) != null
                && rows(allList(activity, 1)).size() == 1 && rows(allList(activity, 2)).size() == 1);
        // The invitation row holds a delivery entity; its id dv1 is the one later expected in the
        // detail intent.
        assertEquals("dv1", ((ResumeEntity.DataEntity.DeliveryEntity) rows(allList(activity, 1)).get(0)).get_id());

        RecyclerView deliveries = allList(activity, 2).getRecyclerView();
        // Rows have no child views until laid out, so getChildAt(0) needs this first.
        layout(deliveries);
        assertTrue(findText(deliveries.getChildAt(0), "Python 数据分析师") != null);
        TextView reason = (TextView) deliveries.getChildAt(0).findViewById(R.id.tv_Reason);
        // Checked with endsWith, so the text view may hold more text before the reason.
        assertTrue(reason.getText().toString().endsWith("岗位已招满"));

        RecyclerView invitations = allList(activity, 1).getRecyclerView();
        layout(invitations);
        invitations.getChildAt(0).performClick();
        // The invitation opens the detail with the position id as VALUE_RID and the invitation id
        // as VALUE_IID.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecruitmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra(RecruitmentDetailActivity.VALUE_RID));
        assertEquals("dv1", detail.getStringExtra(RecruitmentDetailActivity.VALUE_IID));
    }

    @Test
    public void pageHistoryOfInvitationOpensProgress() throws Exception {
        signIn("student1", "123456");
        RecruitmentDetailActivity detail = Robolectric.buildActivity(RecruitmentDetailActivity.class,
                RecruitmentDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "p1", "dv1",
                        RecruitmentDetailActivity.TYPE_INVITED)).setup().get();
        // MJavaInterface is an inner class, so it is created on this activity with detail.new. It
        // is called the way the page's script would call it, with the history as JSON.
        detail.new MJavaInterface().performAction("goToHistory",
                "{\"type\":\"invitation\",\"list\":[{\"status\":\"邀请面试\",\"time\":1700006000000}]}");
        Intent progress = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostProgressActivity.class.getName(), progress.getComponent().getClassName());
        // The progress screen gets the invitation id and the TYPE_INVITED type that the detail was
        // opened with.
        assertEquals("dv1", progress.getStringExtra("id"));
        assertEquals(RecruitmentDetailActivity.TYPE_INVITED, progress.getIntExtra("type", 0));
    }
}
