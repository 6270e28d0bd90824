/*
 * Drives the job list screen under Robolectric. It waits for the two loaded positions, then
 * applies requirement tags through the filter popup and checks which single position remains.
 * Last, it taps the first row and checks that the detail screen is the next started activity. Rows
 * are read from the adapter's data rather than from views, so only the tap needs a layout first.
 */
package com.dy.rcp.recruitment;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.activity.FindJobActivity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job list loads the positions, the "要求" filter (英语程度, 薪资) narrows it, and a
 * row opens the position's detail.
 */
public class FindJobJobTest extends RecruitJobTestBase {

    /**
     * Reads the bound rows from the adapter behind the refresh layout's RecyclerView; the cast
     * assumes that adapter is a BaseMultipleTypeAdapter.
     */
    private static List<?> rows(FindJobActivity activity) {
        KxDataSwipeRefreshLayout list = (KxDataSwipeRefreshLayout) activity.findViewById(R.id.dataRefreshLayout);
        return ((BaseMultipleTypeAdapter) list.getRecyclerView().getAdapter()).getListData();
    }

    /** "要求" → tick (or untick) each of ticks → 确定, then the one job listed */
    private String require(FindJobActivity activity, String... ticks) throws Exception {
        activity.findViewById(R.id.tagChild3).performClick();
        // Takes the application's latest popup window, so it must be the one the tag click just
        // opened.
        final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final RecyclerView tags = (RecyclerView) window.getContentView().findViewById(R.id.recyclerView);
        // Tags load asynchronously; the layout after the wait creates the row views that findText
        // searches.
        waitUntil(() -> tags.getAdapter().getItemCount() > 0);
        layout(tags);
        for (String tick : ticks) {
            findText(tags, tick).performClick();
        }
        // Remembers the current single row, if there is one, so the wait below cannot pass on the
        // stale list. The second call already starts from one row, and only a different row object
        // shows the new filter result.
        final Object before = rows(activity).size() == 1 ? rows(activity).get(0) : null;
        window.getContentView().findViewById(R.id.btOk).performClick();
        waitUntil(() -> rows(activity).size() == 1 && rows(activity).get(0) != before);
        return ((FindJobPositionEntity) rows(activity).get(0)).getTitle();
    }

    @Test
    public void listFiltersByRequirementsAndOpensDetail() throws Exception {
        final FindJobActivity activity = Robolectric.buildActivity(FindJobActivity.class).setup().get();
        waitUntil(() -> rows(activity).size() == 2);

        assertEquals("Java 开发工程师", require(activity, "四级"));
        // Expects a different position than the first call, with the salary tag added to the
        // English level.
        assertEquals("Python 数据分析师", require(activity, "四级", "15k-20k"));

        RecyclerView list = ((KxDataSwipeRefreshLayout) activity.findViewById(R.id.dataRefreshLayout)).getRecyclerView();
        layout(list);
        list.getChildAt(0).performClick();
        assertEquals(RecruitmentDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
