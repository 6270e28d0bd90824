/*
 * Base fragment for search panes that react to the search box text and can write text back into
 * it.
 */
package com.dy.kxmodule.module.search.itf;

import android.support.v4.app.FragmentActivity;

import com.aldeza.base.StatusFragment;
import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;

public abstract class KxSearchEditChangeItf extends StatusFragment {

    /**
     * 当edit改变 监听
     * @param s
     */
    public abstract void onEditChange(String s);

    /**
     * Pushes text into the search box through setInputKey, but only when the host is a
     * KxSearchCommonActivity; with any other host, or none, it does nothing.
     */
    public void update(String s) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof KxSearchCommonActivity) {
            KxSearchCommonActivity mKxKxSearchCommonActivity = (KxSearchCommonActivity) activity;
            mKxKxSearchCommonActivity.setInputKey(s);
        }
    }
}
