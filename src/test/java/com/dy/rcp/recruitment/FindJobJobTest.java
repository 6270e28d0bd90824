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
 * J40: the job list loads the positions, the "要求" filter narrows it, and a row opens the
 * position's detail.
 */
public class FindJobJobTest extends RecruitJobTestBase {

    private static List<?> rows(FindJobActivity activity) {
        KxDataSwipeRefreshLayout list = (KxDataSwipeRefreshLayout) activity.findViewById(R.id.dataRefreshLayout);
        return ((BaseMultipleTypeAdapter) list.getRecyclerView().getAdapter()).getListData();
    }

    @Test
    public void listFiltersByEducationAndOpensDetail() throws Exception {
        final FindJobActivity activity = Robolectric.buildActivity(FindJobActivity.class).setup().get();
        waitUntil(() -> rows(activity).size() == 2);

        // "要求" → tick 硕士 → 确定
        activity.findViewById(R.id.tagChild3).performClick();
        final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final RecyclerView tags = (RecyclerView) window.getContentView().findViewById(R.id.recyclerView);
        waitUntil(() -> tags.getAdapter().getItemCount() > 0);
        layout(tags);
        findText(tags, "硕士").performClick();
        window.getContentView().findViewById(R.id.btOk).performClick();

        waitUntil(() -> rows(activity).size() == 1);
        FindJobPositionEntity job = (FindJobPositionEntity) rows(activity).get(0);
        assertEquals("Python 数据分析师", job.getTitle());

        RecyclerView list = ((KxDataSwipeRefreshLayout) activity.findViewById(R.id.dataRefreshLayout)).getRecyclerView();
        layout(list);
        list.getChildAt(0).performClick();
        assertEquals(RecruitmentDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
