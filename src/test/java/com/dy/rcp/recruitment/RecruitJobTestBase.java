package com.dy.rcp.recruitment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;

/**
 * Base of the recruitment job tests: finding a view by its text and laying a view out at a
 * phone's size so that its list rows are bound.
 */
public abstract class RecruitJobTestBase extends JobTestBase {

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** the first TextView under v showing text, or null */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
