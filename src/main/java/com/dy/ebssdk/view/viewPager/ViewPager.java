package com.dy.ebssdk.view.viewPager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The question pager. Its adapter reuses a fixed number of fragments (position % count), so no
 * more pages than that may be alive at once: setNeedReUseCount sets how many pages are kept,
 * the current one and as many on each side as fit.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param count number of pages alive at once, e.g. 3 keeps the current page and one on each side
     */
    public void setNeedReUseCount(int count) {
        setOffscreenPageLimit(Math.max(1, (count - 1) / 2));
    }
}
