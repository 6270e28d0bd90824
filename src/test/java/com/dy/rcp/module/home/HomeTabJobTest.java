package com.dy.rcp.module.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.module.home.fragment.FragmentHome;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the home tab of the student main screen shows the carousel, the categories and the course
 * sections that the page server gives; a course opens its detail and the search header the course
 * search.
 */
public class HomeTabJobTest extends JobTestBase {

    @Test
    public void homeTabListsTheServersPageAndOpensSearch() throws Exception {
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        final FragmentHome home = (FragmentHome) main.getSupportFragmentManager().findFragmentByTag("首页");
        View root = home.getView();
        final RecyclerView list = ((KxDataSwipeRefreshLayout) root.findViewById(R.id.refreshLayout)).getRecyclerView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // sample page: carousel, categories, "编程课程" (one row), a line, "精选" (its row + 2 courses)
        assertEquals(7, list.getAdapter().getItemCount());

        // the first course of "精选" (c3) opens its detail
        list.scrollToPosition(5);
        waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewlyCourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c3", detail.getStringExtra("id"));

        root.findViewById(R.id.toolbarInput).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KxSearchCommonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras() != null);
    }
}
