/*
 * Shows the order list inside this screen's toolbar layout. On first creation init adds a
 * FragmentOrderList built with arguments 6, 1 and an empty string to fragmentContent; when the
 * fragment manager has already restored one there, it reuses that fragment instead of adding a
 * second copy.
 */
package com.dy.rcp.module.order.activity;

import android.os.Bundle;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.order.fragment.FragmentOrderList;
import com.dy.rcpsdk.R;

public class OrderBuyersListActivity extends BaseActivity {

	private KxToolbar mToolbar;
	private FragmentOrderList mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rcp_activity_order_list);
		initView();
		init();
	}

	private void initView() {
		mToolbar = (KxToolbar) findViewById(R.id.toolbar);
	}

	private void init() {
		if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof FragmentOrderList) {
			mFragment = (FragmentOrderList) getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
			return;
		}
		mFragment = FragmentOrderList.newFragment(6, 1, "");
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, mFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
