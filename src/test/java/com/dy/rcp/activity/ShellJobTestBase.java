package com.dy.rcp.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;

/**
 * Base of the job tests of the app's shell (the main tabs and settings): finds a dialog's button,
 * which the app's dialogs build without ids, by its text.
 */
public abstract class ShellJobTestBase extends JobTestBase {

    /** the first text view under v showing text, or null */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
