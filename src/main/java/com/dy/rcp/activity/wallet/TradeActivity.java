/*
 * Shows the user's trade records as four tabbed ListTradeFragment pages: ZC, SR, CZ and TX, each
 * with an empty keyword. The search menu item opens KxSearchCommonActivity and passes it a
 * ListTradeFragment bundle of type ALL.
 */
package com.dy.rcp.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.fragment.ListTradeFragment;
import com.dy.rcp.adapter.RcpFragmentPagerAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TradeActivity extends BaseActivity {

    private TabLayout mTabLayout ;
    private ViewPager mViewPager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        initView();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the inflated search menu visible.
        getMenuInflater().inflate(R.menu.rcp_menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if(item.getItemId() == R.id.search) {
            // Builds an ALL-type bundle with an empty keyword. The search screen receives that
            // bundle, the "key" string and the fragment class to display.
            Bundle bundle = ListTradeFragment.newBundle(ListTradeFragment.TradeType.ALL, "");
            Intent intent = KxSearchCommonActivity.getJumpIntent(this,bundle ,"key" ,ListTradeFragment.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager) ;
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout) ;
    }

    private void init() {
        mTabLayout.setTabTextColors(getResources().getColor(R.color.kx_font_three) ,
                getResources().getColor(R.color.kx_theme_auxiliary)) ;

        // The order of this list fixes the tab order, and setTabText labels tabs by index.
        // Reordering these fragments means changing the label indices too.
        ListTradeFragment mZCFragment = ListTradeFragment.newFragment(ListTradeFragment.TradeType.ZC, "");
        ListTradeFragment mSRFragment = ListTradeFragment.newFragment(ListTradeFragment.TradeType.SR, "");
        ListTradeFragment mCZFragment = ListTradeFragment.newFragment(ListTradeFragment.TradeType.CZ, "");
        ListTradeFragment mTXFragment = ListTradeFragment.newFragment(ListTradeFragment.TradeType.TX, "");

        List<Fragment> list = new ArrayList<>() ;
        list.add(mZCFragment) ;
        list.add(mSRFragment) ;
        list.add(mCZFragment) ;
        list.add(mTXFragment) ;

        RcpFragmentPagerAdapter adapter = new RcpFragmentPagerAdapter(getSupportFragmentManager() ,list) ;

        // setTabText must run after the adapter is set, so the tabs exist and its labels replace
        // any titles taken from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter) ;

        setTabText();
    }

    /**
     * Labels tabs by position: 0 expenditure, 1 come, 2 recharge, 3 mention. Any tab past index 3
     * keeps its existing text.
     */
    private void setTabText() {
        for(int i = 0 ; i < mTabLayout.getTabCount() ; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i) ;

            if(i == 0) {
                tab.setText(getString(R.string.expenditure)) ;
            } else if(i == 1) {
                tab.setText(getString(R.string.come)) ;
            } else if(i == 2) {
                tab.setText(getString(R.string.recharge)) ;
            } else if(i == 3) {
                tab.setText(getString(R.string.mention)) ;
            }
        }
    }
}
