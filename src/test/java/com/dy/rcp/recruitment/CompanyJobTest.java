/*
 * Follows the job page's JavaScript bridge actions into the company screens. jobPage signs in
 * student1 and opens job p1 for interview dv1. Each test calls MJavaInterface.performAction and
 * builds whichever activity the recorded intent names. The first test lets the company answer
 * arrive between create and start, then checks the name, the info, the introduction WebView URL
 * and two positions, and after moving to the third tab, one evaluation. The second submits a
 * five-star interview evaluation and expects the company's evaluation list and toolbar count to
 * reach two. fragment and rows read the loaded fragments and the size of their adapters' data.
 */
package com.dy.rcp.recruitment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.module.recruitment.activity.ActivityCompanyEvaluation;
import com.dy.rcp.module.recruitment.activity.CompanyDetailActivity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyEva;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyPosition;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.InterviewAppraiseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job page opens its company with its header, positions and evaluations; the page's
 * "evaluate" opens the interview evaluation, whose evaluation then shows in the company's list.
 */
public class CompanyJobTest extends RecruitJobTestBase {

    /**
     * rows counts the adapter's data items, not laid-out children, so rows off screen are
     * included.
     */
    private static int rows(Fragment f) {
        KxDataSwipeRefreshLayout list = (KxDataSwipeRefreshLayout) f.getView().findViewById(R.id.refreshLayout);
        return ((BaseMultipleTypeAdapter) list.getRecyclerView().getAdapter()).getListData().size();
    }

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> type) {
        // Only fragments that already have a view are returned, since rows reads through
        // getView().
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        // Returning null keeps waitUntil polling until the fragment is created.
        return null;
    }

    private RecruitmentDetailActivity jobPage() throws Exception {
        signIn("student1", "123456");
        return Robolectric.buildActivity(RecruitmentDetailActivity.class,
                RecruitmentDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "p1", "dv1",
                        RecruitmentDetailActivity.TYPE_INVITED)).setup().get();
    }

    @Test
    public void companyShowsHeaderPositionsAndEvaluations() throws Exception {
        RecruitmentDetailActivity job = jobPage();
        // The bridge's inner class is created on the activity and called directly, as the page's
        // script would call it.
        job.new MJavaInterface().performAction("goToCompany", "co1");
        Intent open = shadowOf(job).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), open.getComponent().getClassName());

        // the company's answer comes before the first layout has made the introduction tab, as it
        // mostly does on a device
        ActivityController<CompanyDetailActivity> opening = Robolectric.buildActivity(CompanyDetailActivity.class, open).create();
        final CompanyDetailActivity company = opening.get();
        waitUntil(() -> "示例科技".equals(((TextView) company.findViewById(R.id.tvCompanyName)).getText().toString()));
        // The lifecycle continues only after the header has loaded, so the introduction tab is
        // made with the company data already present.
        opening.start().postCreate(null).resume().visible();
        assertTrue(((TextView) company.findViewById(R.id.tvInfo)).getText().toString().contains("互联网"));
        // the introduction tab shows the company's page
        final View screen = company.getWindow().getDecorView();
        // The WebView appears only once the tab is laid out, so both the view and its URL are
        // polled.
        waitUntil(() -> first(screen, WebView.class) != null && String.valueOf(shadowOf(first(screen, WebView.class))
                .getLastLoadedUrl()).endsWith("/company/company-info/mobile-company-info.html"));
        waitUntil(() -> fragment(company, FragmentCompanyPosition.class) != null
                && rows(fragment(company, FragmentCompanyPosition.class)) == 2);
        ((android.support.v4.view.ViewPager) company.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // The third tab's fragment may be created only when it is selected, so it is awaited after
        // the switch.
        waitUntil(() -> fragment(company, FragmentCompanyEva.class) != null
                && rows(fragment(company, FragmentCompanyEva.class)) == 1);
    }

    @Test
    public void evaluatedInterviewShowsInCompanyEvaluations() throws Exception {
        RecruitmentDetailActivity job = jobPage();
        job.new MJavaInterface().performAction("goToEvaluation", "{\"iid\":\"dv1\"}");
        Intent open = shadowOf(job).getNextStartedActivity();
        assertEquals(InterviewAppraiseActivity.class.getName(), open.getComponent().getClassName());

        final InterviewAppraiseActivity appraise = Robolectric.buildActivity(InterviewAppraiseActivity.class, open).setup().get();
        View root = appraise.findViewById(android.R.id.content);
        // The controls are reached by position: the first child of the content holds the rating
        // bar at index 1 and the text field at index 2.
        RatingBar stars = (RatingBar) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(1);
        stars.setRating(5);
        EditText text = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(2);
        text.setText("流程清晰，回复及时");
        // findText finds the submit button by its label, since the button is not looked up by id.
        findText(root, "提交评价").performClick();
        // Waiting for the screen to finish ensures the evaluation is submitted before the company
        // list is opened.
        waitUntil(appraise::isFinishing);

        // The same job page is reused, so its bridge starts the company's evaluation list for co1.
        job.new MJavaInterface().performAction("goToComment", "co1");
        Intent list = shadowOf(job).getNextStartedActivity();
        final ActivityCompanyEvaluation evaluations = Robolectric.buildActivity(ActivityCompanyEvaluation.class, list).setup().get();
        // Two evaluations are expected: the one just submitted plus the single one the first test
        // finds for co1.
        waitUntil(() -> fragment(evaluations, FragmentCompanyEva.class) != null
                && rows(fragment(evaluations, FragmentCompanyEva.class)) == 2);
        // The toolbar title carries the same count, 2, in brackets.
        assertTrue(findText(evaluations.findViewById(R.id.toolbar), "面试评价（2）") != null);
    }
}
