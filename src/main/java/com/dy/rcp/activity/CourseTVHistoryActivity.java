/*
 * Opens the course's live history. CommonFragmentActivity shows the fragment class named by
 * getFragmentClass, and that fragment reads the extras that start puts on this intent.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dy.rcp.view.fragment.FragmentCourseTVHistory;

/**
 * 课程的直播历史（FragmentCourseTVHistory）。fragment从本页intent读"cid"和"canEnterTV"。
 */
public class CourseTVHistoryActivity extends CommonFragmentActivity {

    /**
     * @param courseId 课程id
     * @param isJoined 是否已报名（joinMode为10），未报名时点进入直播提示先购买
     */
    public static void start(Context context, String courseId, boolean isJoined) {
        Intent intent = new Intent(context, CourseTVHistoryActivity.class);
        // These keys must match the ones the fragment reads.
        intent.putExtra("cid", courseId);
        intent.putExtra("canEnterTV", isJoined);
        context.startActivity(intent);
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return FragmentCourseTVHistory.class;
    }
}
