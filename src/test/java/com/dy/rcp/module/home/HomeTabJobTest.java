package com.dy.rcp.module.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.course.CourseJobTestBase;
import com.dy.rcp.module.search.activity.SearchCourseActivity;
import com.dy.rcp.module.home.fragment.FragmentHome;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab of the student main screen shows the carousel, the categories and the course
 * sections that the page server gives; a carousel picture opens its course or web page, a category
 * or section title that category's courses, a course its detail and the search header the course
 * search.
 */
public class HomeTabJobTest extends CourseJobTestBase {

    @Test
    public void homeTabListsTheServersPageAndOpensSearch() throws Exception {
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        final FragmentHome home = (FragmentHome) main.getSupportFragmentManager().findFragmentByTag("首页");
        View root = home.getView();
        final RecyclerView list = ((KxDataSwipeRefreshLayout) root.findViewById(R.id.refreshLayout)).getRecyclerView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // sample page: carousel, categories, "编程课程" (one row), a line, "精选" (its row + 2 courses)
        assertEquals(7, list.getAdapter().getItemCount());

        // the carousel's course picture opens c2, its web picture the web page
        ViewGroup pages = (ViewGroup) ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals("c2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        pages.getChildAt(1).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the category "编程" and the section "编程课程" open that category's two courses
        ((RecyclerView) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        final SearchCourseActivity category = Robolectric.buildActivity(SearchCourseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> rows(category, R.id.fragmentContent) > 0);
        assertEquals(2, rows(category, R.id.fragmentContent));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemHead).performClick();
        assertEquals("编程", shadowOf(main).getNextStartedActivity().getStringExtra(SearchCourseActivity.KEY_PARAMS_NAME));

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
