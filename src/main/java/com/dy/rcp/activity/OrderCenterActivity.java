/*
 * Order list screen that hosts FragmentOrderCenterAll for the identity passed in the intent. For
 * IDENTITY_SELLER, the title bar shows a non-focusable search box and a right icon. Tapping the
 * box, that icon or the clear icon opens SearchCommonActivity. The key comes back through the
 * EventSearch singleton callback, which writes it into the box and asks the fragment to search.
 * The callback is set in onCreate and cleared in onDestroy.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentOrderCenterAll;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.searchact.EventSearch;
import com.dy.sso.searchact.SearchCommonActivity;

import java.util.ArrayList;

/**
 * 订单主页面
 *
 */
@Deprecated
public class OrderCenterActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Compared with the identity extra; any other value, or null, gets the plain "my orders"
     * title.
     */
    public static String IDENTITY_SELLER = "seller";
    public static String IDENTITY_STUDENT = "student";
    @SuppressWarnings("unused")
    private static final String TAG = OrderCenterActivity.class.getSimpleName();
    private String identity;
    private FragmentOrderCenterAll allFragment;
    private EditText et_search_text;
    @SuppressWarnings("unused")
    private String curInputKey;

    /**
     * The "identity" key must match the one read in extraIntent.
     */
    public static Intent getStartIntent(Activity act, String identity) {
        Intent intent = new Intent(act, OrderCenterActivity.class);
        intent.putExtra("identity", identity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        extraIntent();
        initTitleBar();
        initFragments();
        initSearchCallBack();
    }

    private void extraIntent() {
        identity = getIntent().getStringExtra("identity");
    }

    private void initTitleBar() {
        ImageView iv_top_back, iv_top_right, iv_top_clear;// 返回键、右侧筛选键、搜索条清除键
        TextView tv_top_title;
        LinearLayout title_view;
        RelativeLayout rel_top_search;

        iv_top_back = (ImageView) findViewById(R.id.img_back);
        iv_top_right = (ImageView) findViewById(R.id.img_top_right);
        tv_top_title = (TextView) findViewById(R.id.tv_title_text);
        title_view = (LinearLayout) findViewById(R.id.title_view);
        // 搜索相关
        rel_top_search = (RelativeLayout) findViewById(R.id.rel_top_search);
        et_search_text = (EditText) findViewById(R.id.et_top_search_text);
        iv_top_clear = (ImageView) findViewById(R.id.img_top_search_clear);

        if (IDENTITY_SELLER.equals(identity)) {
            tv_top_title.setVisibility(View.GONE);
            rel_top_search.setVisibility(View.VISIBLE);

            iv_top_right.setVisibility(View.VISIBLE);
            et_search_text.setHint("已售订单");
            // Not focusable, so a tap reaches onClick and opens the search screen instead of
            // raising a keyboard.
            et_search_text.setFocusable(false);
        } else {
            tv_top_title.setText("我的订单");
        }
        title_view.setBackgroundColor(ThemeUtil
                .getThemeTitleColor(getApplicationContext()));

        iv_top_back.setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        iv_top_clear.setOnClickListener(this);
        et_search_text.setOnClickListener(this);
    }

    private void initFragments() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // The identity is passed on so the fragment can load the matching order list.
        allFragment = FragmentOrderCenterAll.getStartFragment(identity);
        ft.replace(R.id.frame_order_list_fragment, allFragment);
        // Commits even if state has already been saved, at the cost of possibly losing the
        // transaction.
        ft.commitAllowingStateLoss();
    }

    private void initSearchCallBack() {
        EventSearch.getInstance().setCallBack(new EventSearch.SearchActCallAbs() {

            @Override
            public void doSearchAct(String inputKey, ArrayList<String> keyList) {
                // allFragment is already set here because initFragments runs before this
                // registration in onCreate.
                curInputKey = inputKey;
                // 刷新列表
                et_search_text.setText(inputKey);
                allFragment.searchWhitInputKey(inputKey);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clearing the callback drops the singleton's reference to this activity's views and
        // fragment.
        EventSearch.getInstance().setCallBack(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored; it only lets the fragment refresh.
        super.onNewIntent(intent);
        if (allFragment != null) {
            allFragment.refreshIfNeeded();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            this.onBackPressed();
        } else if (id == R.id.img_top_right) {
            goSearchAct(et_search_text.getText().toString().trim());
        } else if (id == R.id.et_top_search_text) {
            goSearchAct(et_search_text.getText().toString().trim());
        } else if (id == R.id.img_top_search_clear) {
            // The clear icon opens the search screen with no prefilled text rather than clearing
            // the box in place.
            goSearchAct(null);
        }
    }

    private void goSearchAct(String pre_text) {
        SearchCommonActivity.startIntentActivity(this, pre_text,
                "OrderCenterActivity", "订单编号/课程名称");
    }

}
