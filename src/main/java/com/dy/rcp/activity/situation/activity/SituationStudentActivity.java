/*
 * Shows the students of one class inside a course, reusing the class screen's layout. Course id,
 * class id and title come from intent extras, the toolbar shows the title, and a
 * FragmentSituationStudent built with the course and class ids fills the container. The search
 * icon opens SituationCommonSearchActivity with that same fragment class and arguments, hinted for
 * user search.
 */
package com.dy.rcp.activity.situation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.situation.fragment.FragmentSituationStudent;
import com.dy.rcpsdk.R;

/**
 * describe :   情景地图 -详情 -班级学生详情
 */

public class SituationStudentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Toolbar mToolBar;
    private View mImgSearch;
    private TextView mTvTitle;
    private String mCid;
    private String mClsId;
    private String mTitle;
    private final static String VALUE_CID = "cid";
    private final static String VALUE_CLSID = "clsId";
    private final static String VALUE_TITLE = "title";

    /**
     * The gsTitle and gsId arguments are stored under the title and clsId keys that onCreate reads
     * back.
     */
    public static Intent getJumpIntent(Context context, String gsTitle, String cid, String gsId) {
        Intent intent = new Intent(context, SituationStudentActivity.class);
        intent.putExtra(VALUE_TITLE, gsTitle);
        intent.putExtra(VALUE_CID, cid);
        intent.putExtra(VALUE_CLSID, gsId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_situation_class);
        mCid = getIntent().getStringExtra(VALUE_CID);
        mTitle = getIntent().getStringExtra(VALUE_TITLE);
        mClsId = getIntent().getStringExtra(VALUE_CLSID);//班级ID
        initView();
        initListener();
        init();

    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolBar);
        mImgSearch = findViewById(R.id.imgSearch);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);

    }

    private void initListener() {
        mImgSearch.setOnClickListener(this);
        mToolBar.setNavigationOnClickListener(new OnClickFinish());
    }

    private void init() {
        // A class id of "none" marks students not assigned to any class; in that case the title
        // extra is replaced by the fixed label, whatever the caller passed.
        if (mClsId != null && mClsId.equals("none")) {
            //未分班学生
            mTitle = "未分班学生";
        }
        mTvTitle.setText(mTitle == null ? "" : mTitle);

        //添加fragment
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentLayout, FragmentSituationStudent.newFragment
                    ("", mCid, mClsId)).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the search icon is handled here; the toolbar's navigation button uses OnClickFinish
        // instead.
        if (id == R.id.imgSearch) {
            Intent intent = SituationCommonSearchActivity.getJumpIntent(this, FragmentSituationStudent.newBundle("",
                    mCid, mClsId), FragmentSituationStudent.class, "搜索用户");
            startActivity(intent);
        }
    }


    class OnClickFinish implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
