/*
 * Shows a seller's orders as five swipeable tabs, each a FragmentOrderList with the seller rule
 * and no keyword: last three months, older than three months, awaiting payment, successful and
 * closed. init builds the fragments and hands them to a pager adapter. It then ties the TabLayout
 * to the pager and sets each tab's title by its position. The toolbar's search action opens a
 * shared search screen set up to show a FragmentOrderList over all seller orders.
 */
package com.dy.rcp.module.order.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.adapter.RcpFragmentPagerAdapter;
import com.dy.rcp.module.order.fragment.FragmentOrderList;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class OrderSellersListActivity extends BaseActivity {

    private KxToolbar mToolbar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_order_sellers_list);
        // initView must run before init, because init uses the pager and tab layout that initView
        // looks up.
        initView();
        init();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    private void init() {
        // The order of this list fixes each tab's index, and initTabs titles the tabs by those
        // same indices 0 to 4, so reordering here needs the matching change there.
        List<Fragment> list = new ArrayList<>();
        list.add(FragmentOrderList.newFragment(FragmentOrderList.STATUS_NEAR_MARCH, FragmentOrderList.RULE_SELLERS, ""));
        list.add(FragmentOrderList.newFragment(FragmentOrderList.STATUS_THREE_AGO, FragmentOrderList.RULE_SELLERS, ""));
        list.add(FragmentOrderList.newFragment(FragmentOrderList.STATUS_PAY_WAIT, FragmentOrderList.RULE_SELLERS, ""));
        list.add(FragmentOrderList.newFragment(FragmentOrderList.STATUS_TRADING_SUCCESS, FragmentOrderList.RULE_SELLERS, ""));
        list.add(FragmentOrderList.newFragment(FragmentOrderList.STATUS_TRADING_CLOSE, FragmentOrderList.RULE_SELLERS, ""));
        RcpFragmentPagerAdapter adapter = new RcpFragmentPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are set afterwards
        // or they would be replaced.
        mTabLayout.setupWithViewPager(mViewPager);
        initTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.search) {
            // The search screen receives a bundle for STATUS_ALL with the seller rule and an empty
            // keyword, along with the key name KEY_SEARCH_KEY and the fragment class to show.
            startActivity(KxSearchCommonActivity.getJumpIntent(this, FragmentOrderList.newBundle(FragmentOrderList.STATUS_ALL, FragmentOrderList.RULE_SELLERS, ""), FragmentOrderList.KEY_SEARCH_KEY, FragmentOrderList.class));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initTabs() {
        // Each index maps to the fragment added at the same position in init; a tab outside 0 to 4
        // would keep whatever title the adapter gave it.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            switch (i) {
                case 0:
                    tab.setText(R.string.rcp_order_near_march);
                    break;
                case 1:
                    tab.setText(R.string.rcp_order_three_ago);
                    break;
                case 2:
                    tab.setText(R.string.rcp_order_pay_wait);
                    break;
                case 3:
                    tab.setText(R.string.rcp_order_pay_success);
                    break;
                case 4:
                    tab.setText(R.string.rcp_order_pay_close);
                    break;

            }
        }
    }

}
