package com.dy.ebssdk.view.viewPager;

import android.support.v4.app.FragmentManager;

/**
 * Adapter base for {@link ViewPager}; QuestionListAdapter overrides how fragments are added,
 * reused and committed.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
