package com.dy.rcp.recruitment;

import android.view.View;

import com.dy.rcp.JobTestBase;

/**
 * Base of the recruitment job tests: laying a view out at a phone's size so that its list rows are
 * bound.
 */
public abstract class RecruitJobTestBase extends JobTestBase {

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
