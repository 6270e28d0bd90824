/*
 * Hosts the order lists as ViewPager pages under a TabLayout and forwards refresh and search
 * requests to whichever page is showing. A seller identity gets five seller-filtered
 * FragmentOrderCenter pages with visible tabs; any other identity gets one buyer page and the tab
 * strip is hidden. The last search key is remembered so that a newly selected page can catch up
 * with it in onPageSelected.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.view.adapter.AdapterFragmentBase;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrderCenterAll extends Fragment implements ViewPager.OnPageChangeListener {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdapterFragmentBase adapter;
    private List<Fragment> fragmentList;

    private String identity;
    /**
     * Last key passed to searchWhitInputKey; it is pushed to each page as that page becomes
     * selected.
     */
    private String curInputKey;

    /**
     * Build this fragment through this factory, because extraIntent reads getArguments() without a
     * null check.
     */
    public static FragmentOrderCenterAll getStartFragment(String identity) {
        FragmentOrderCenterAll fragment = new FragmentOrderCenterAll();
        Bundle bundle = new Bundle();
        bundle.putString("identity", identity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs once per instance. initFragments must run before initTabData, because it
        // links the tabs to the pager and initTabData then replaces those tabs with titled ones.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_order_mine_alllist, null);
            extraIntent();
            initViews();
            initFragments();
            initTabData();
        }
        return rootView;
    }

    private void extraIntent() {
        // A missing identity falls back to IDENTITY_STUDENT.
        identity = getArguments().getString("identity", OrderCenterActivity.IDENTITY_STUDENT);
    }

    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_order_mine_list_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_order_mine_list);
    }

    private void initTabData() {
        String[] tabs = getResources().getStringArray(R.array.order_filter_list);
        if (OrderCenterActivity.IDENTITY_SELLER.equals(identity)) {
            tabLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_order_line).setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Tabs are rebuilt from the string array and matched to pages by position, so the array
        // order must follow the order in which initFragments adds pages.
        if (tabs.length > 0) {
            tabLayout.removeAllTabs();
            for (String strTab : tabs) {
                TabLayout.Tab tab = tabLayout.newTab().setText(strTab);
                tabLayout.addTab(tab);
            }
        }
        
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_font_black_grey), ThemeUtil.getThemeColor(getContext()));
        tabLayout.setSelectedTabIndicatorColor(ThemeUtil.getThemeColor(getContext()));
    }

    private void initFragments() {
        // fragmentList is only appended to; because onCreateView runs this setup once, each page
        // is added once.
        if (null == fragmentList) {
            fragmentList = new ArrayList<>();
        }
        if (OrderCenterActivity.IDENTITY_SELLER.equals(identity)) {
            fragmentList.add(FragmentOrderCenter.newInstance(true, FragmentOrderCenter.TYPE_SELLER_3MONTH_RECENT));
            fragmentList.add(FragmentOrderCenter.newInstance(true, FragmentOrderCenter.TYPE_SELLER_WAITING_PAY));
            fragmentList.add(FragmentOrderCenter.newInstance(true, FragmentOrderCenter.TYPE_SELLER_SUCCESS));
            fragmentList.add(FragmentOrderCenter.newInstance(true, FragmentOrderCenter.TYPE_SELLER_FAIL));
            fragmentList.add(FragmentOrderCenter.newInstance(true, FragmentOrderCenter.TYPE_SELLER_3MONTH_AGO));
        } else {
            fragmentList.add(FragmentOrderCenter.newInstance(false, FragmentOrderCenter.TYPE_STUDENT));
        }

        // The child fragment manager is used because the pages live inside this fragment.
        adapter = new AdapterFragmentBase(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    public void refreshIfNeeded() {
        FragmentOrderCenter curFragment = getCurrentFragment();
        if (null != curFragment) {
            curFragment.refreshIfNeeded();
        }
    }

    /**
     * 按关键字进行搜索
     *
     * @param inputKey 关键字
     */
    public void searchWhitInputKey(String inputKey) {
        // Stored so that pages selected later receive the same key.
        curInputKey = inputKey;
        
        FragmentOrderCenter curFragment = getCurrentFragment();
        if (null != curFragment) {
            curFragment.searchWhitInputKey(inputKey);
        }
    }

    /**
     * Returns null until initFragments has created the adapter; the cast holds because every page
     * added is a FragmentOrderCenter.
     */
    private FragmentOrderCenter getCurrentFragment() {
        FragmentOrderCenter curFragment = null;
        if (null != adapter) {
            curFragment = (FragmentOrderCenter) adapter.getItem(viewPager.getCurrentItem());
        }
        return curFragment;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: searching "abc" on tab 0 and then switching to tab 2 makes tab 2 reload with
        // "abc". Switching back to tab 0 reloads it as well, because searchWhitInputKey never
        // recorded "abc" as tab 0's oldInputKey.
        FragmentOrderCenter curFragment = getCurrentFragment();
        if (null != curFragment) {
            curFragment.updateSearchInputKey(curInputKey);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
