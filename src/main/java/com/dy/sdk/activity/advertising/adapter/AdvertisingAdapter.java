/*
 * A ViewPager adapter with one page per list item; the list is kept by reference, and each item is
 * returned as the Fragment for its position.
 */
package com.dy.sdk.activity.advertising.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dy.sdk.activity.advertising.itf.AdvertisingFragmentAction;

import java.util.List;

/**
 * 广告页面的 ViewPager adapter：每个广告一页
 */
public class AdvertisingAdapter extends FragmentPagerAdapter {

    private final List<AdvertisingFragmentAction> mList;

    public AdvertisingAdapter(FragmentManager fm, List<AdvertisingFragmentAction> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never called on it.
        return mList == null ? 0 : mList.size();
    }
}
