/*
 * Shows a pull-to-refresh RecyclerView of class teachers for the course id and rid passed in the
 * launch intent. Pull-down refresh and bottom loading both go to BusinessClassTeach, whose
 * callback is built around this activity. onCreate reads the extras, finds the views, builds the
 * business object and adapter, wires the listeners, and then starts the first refresh with the
 * spinner shown. init must run before onRefresh, because business is null until then.
 */
package com.dy.imsa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ClassTeachAdapter;
import com.dy.imsa.business.call.BusinessClassTeachCall;
import com.dy.imsa.business.impl.BusinessClassTeach;
import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.swiperefresh.listener.SwipeListener;
import com.dy.sso.activity.BaseActivity;

public class ClassTeachActivity extends BaseActivity implements View.OnClickListener, SwipeListener.OnRefreshListener, SwipeListener.OnLoadListener {

    private static final String VALUE_CID = "cid";
    private static final String VALUE_RID = "rid";
    public PullToRefreshLayout pullLayout;
    public RecyclerView recyclerView;

    private String mCid;
    private BusinessClassTeach business;
    public ClassTeachAdapter adapter;
    private String mRid;

    public static Intent getJumpIntent(Context context, String cid, String rid) {
        Intent intent = new Intent(context, ClassTeachActivity.class);
        intent.putExtra(VALUE_CID, cid);
        intent.putExtra(VALUE_RID, rid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_teach);
        remoteData();
        initView();
        init();
        initListener();
        onRefresh();
        pullLayout.setRefreshing(true);

    }

    private void remoteData() {
        mCid = getIntent().getStringExtra(VALUE_CID);
        mRid = getIntent().getStringExtra(VALUE_RID);
    }

    private void initListener() {
        pullLayout.setOnRefreshListener(this);
        pullLayout.setOnLoadListener(this);
        pullLayout.setRefreshEnable(true);
        pullLayout.setLoadEnable(true);
    }

    private void init() {
        business = new BusinessClassTeach(new BusinessClassTeachCall(this));
        // setData takes rid first and cid second, the reverse of the order in getJumpIntent.
        business.setData(mRid, mCid);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ClassTeachAdapter(this));
    }

    private void initView() {
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The save button is hidden. The back icon is the only view given this click listener, so
        // onClick finishes without checking the id.
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("班级教师");
    }

    @Override
    public void onRefresh() {
        // Loading is re-enabled on every refresh, so a reloaded list can page again even if
        // loading was switched off earlier.
        pullLayout.setLoadEnable(true);
        business.refresh();
    }

    @Override
    public void onLoad() {
        // Fetches the next page from the business layer.
        business.next();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
