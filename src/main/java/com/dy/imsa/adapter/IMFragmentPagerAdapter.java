/*
 * Feeds a ViewPager from a list of fragments held in the adapter, one page per fragment in list
 * order. refresh swaps the whole list and notifies the pager. getItemId and getItemPosition
 * together let the pager drop pages whose fragment is gone from the list instead of keeping the
 * old one.
 */
package com.dy.imsa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, one per tab.
 */
public class IMFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's fragments are copied into this list, so later changes to the caller's list
     * reach the pager only through refresh; a null list gives no pages.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    public IMFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        if (fragments != null) {
            mFragments.addAll(fragments);
        }
    }

    /**
     * Replaces the pages.
     */
    public void refresh(List<Fragment> fragments) {
        mFragments.clear();
        if (fragments != null) {
            mFragments.addAll(fragments);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names each fragment it adds by this id, so a different fragment at
        // the same position gets a new id and is not mistaken for the old one.
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment removed by refresh yields POSITION_NONE, which makes the pager remove its
        // page.
        int index = mFragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
