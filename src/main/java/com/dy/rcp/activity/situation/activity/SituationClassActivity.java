/*
 * Shows the class list for one course. The course id and title arrive as intent extras, the title
 * goes into the toolbar, and a FragmentSituationClass built from the same id and title fills the
 * fragment container. The search icon opens SituationCommonSearchActivity with that fragment class
 * and matching arguments, so search results are shown by the same fragment type. The toolbar
 * navigation button closes the screen.
 */
package com.dy.rcp.activity.situation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.situation.fragment.FragmentSituationClass;
import com.dy.rcpsdk.R;

/**
 * describe :   情景地图-课程详情 -搜索班级
 */

public class SituationClassActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View mImgSearch;
    private Toolbar mToolbar;
    private TextView mTvTitle;
    private String mCid;//课程ID
    private String mTitle;
    /**
     * Extra keys shared by getJumpIntent and onCreate; changing one side alone loses the value.
     */
    private final static String VALUE_CID = "valueCid";
    private final static String VALUEU_TITLE = "valueTitle";


    public static Intent getJumpIntent(Context context, String cid, String courseTitle) {
        Intent intent = new Intent(context, SituationClassActivity.class);
        intent.putExtra(VALUE_CID, cid);
        intent.putExtra(VALUEU_TITLE, courseTitle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before listeners are attached and before init writes the title,
        // since both use the fields initView fills.
        setContentView(R.layout.rcp_activity_situation_class);
        mCid = getIntent().getStringExtra(VALUE_CID);
        mTitle = getIntent().getStringExtra(VALUEU_TITLE);
        initView();
        initListener();
        init();
    }

    private void initView() {
        mImgSearch = findViewById(R.id.imgSearch);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
    }

    private void initListener() {
        mImgSearch.setOnClickListener(this);
        mToolbar.setNavigationOnClickListener(new OnClickFinish());
    }

    private void init() {
        mTvTitle.setText(mTitle == null ? "" : mTitle);

        //加载fragment
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentLayout, FragmentSituationClass.newFragment(mCid,
                    "", mTitle)).commit();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = SituationCommonSearchActivity.getJumpIntent(this, FragmentSituationClass.newBundle(mCid, "",
                mTitle), FragmentSituationClass.class, "搜索班级");
        startActivity(intent);
    }

    class OnClickFinish implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
