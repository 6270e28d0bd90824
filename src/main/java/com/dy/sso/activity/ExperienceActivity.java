/*
 * Shows a pull-to-refresh, pageable list of one kind of resume entry: job, training, education or
 * internship, chosen by an int extra. onCreate sends a user without a valid session to login and
 * closes. Otherwise it binds views, reads the extras, and builds the adapter plus a
 * BusinessExperienceEducation pager that reports to a BusinessExperienceCall holding this
 * activity. A list passed in the intent becomes the first page with no request; without one, the
 * refresh indicator is switched on. Editor results either turn refreshing back on or update one
 * adapter item, and in both cases mark this activity's result OK.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.swiperefresh.listener.SwipeListener;
import com.dy.sso.adapter.ExperienceAdapter;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.business.call.BusinessExperienceCall;
import com.dy.sso.business.impl.BusinessExperienceEducation;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 工作经历，教育和实习列表界面
 * 这里要检查一下是否所需数据为满，否则要进行请求
 */
public class ExperienceActivity extends BaseActivity implements SwipeListener.OnRefreshListener, SwipeListener.OnLoadListener, View.OnClickListener {

    /**
     * 工作
     */
    public static final int TYPE_JOB = 1;
    /**
     * 教育培训
     */
    public static final int TYPE_TRAINING = 2;
    /**
     * 教育
     */
    public static final int TYPE_EDUCATION = 3;
    /**
     * 实习
     */
    public static final int TYPE_INTERNSHIP = 4;
    /**
     * 返回结果中动作类型的key
     */
    public static final String VALUE_ACTION = "actionType";
    //返回刷新
    public static final int ACTION_REFRESH = 10;
    //返回更新单个
    public static final int ACTION_UPDATE = 11;
    //返回更新单个对象
    public static final String VALUE_OBJ = "actionObj";
    /**
     * Extra key for a list that is already loaded; when present, the first page is not requested.
     */
    public static final String VALUE_LIST = "listObj";
    /**
     * onActivityResult only reacts to results that carry this request code, so the editor must be
     * started with it.
     */
    public static final int START_REQUEST_CODE = 110;

    //此类型标识当前界面是哪种模式，跳转过来的查看 工作、实习、教育、培训的详情
    private static final String VALUE_TYPE = "type";
    //跳转过来的查看 工作、实习、教育、培训的详情对应的简历的ID的key
    private static final String VALUE_ID = "id";
    /**
     * One of the TYPE_ constants, or -1 when the extra is missing.
     */
    private int mType;

    /**
     * Is always a BusinessExperienceEducation, so the casts to it in setExistsOnePageData and
     * onRefresh hold.
     */
    private BusinessAction mBusiness;
    private RecyclerView mRecyclerView;
    private PullToRefreshLayout mRefreshLayout;
    //适配器
    private ExperienceAdapter mAdapter;

    private TextView tv_add, tv_title;
    private ImageView imgBack;

    //是否已经有数据了
    private ArrayList mList;

    //跳转当前界面所用到的属性获取方法
    public static Intent getJumpIntent(Context context, int type, ArrayList list, String id) {
        // The list and its elements are serialized into the intent; for TYPE_TRAINING the elements
        // must be BeanResume.Train, or the sort in remoteData fails.
        Intent intent = new Intent(context, ExperienceActivity.class);
        intent.putExtra(VALUE_LIST, list);
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_ID, id);
        return intent;
    }

    /**
     * Passes no list and no id, so the first page comes from the pager and mResumeId stays null.
     */
    public static Intent getJumpIntent(Context context, int type) {
        Intent intent = new Intent(context, ExperienceActivity.class);
        intent.putExtra(VALUE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);

        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, null);
            finish();
        } else {
            // Order matters: remoteData writes tv_title, so views must be bound first; init needs
            // mType and mResumeId from remoteData; setExistsOnePageData needs mBusiness from init.
            initView();
            initListener();
            remoteData();
            init();
            setExistsOnePageData();
        }

    }

    //设置不需要网络请求，有数据存在
    private void setExistsOnePageData() {
        // A preloaded list is handed to the pager as its first result and the next page is set to
        // 2, so load-more continues after it; the list size goes to setPageCount until onRefresh
        // replaces it with Integer.MAX_VALUE.
        if (mList != null) {
            mBusiness.executeOnSuccess(mList);
            mBusiness.setCurrentPage(2);
            ((BusinessExperienceEducation) mBusiness).setPageCount(mList.size());
        } else {
            // The add button stays disabled until resetRefreshLayoutStatus re-enables it.
            tv_add.setEnabled(false);
            mRefreshLayout.setRefreshing(true);
        }
    }


    //监听器初始化
    private void initListener() {
        tv_add.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    //初始化
    private void init() {
        // mResumeId may be null here when the short getJumpIntent was used.
        mAdapter = new ExperienceAdapter(this, mType, mResumeId);
        mRecyclerView.setAdapter(mAdapter);
        BusinessListCallBack callBack = new BusinessExperienceCall(this, mType);
        mBusiness = new BusinessExperienceEducation(callBack, mType);
    }

    //初始化数据
    private void remoteData() {
        // -1 marks a missing type and sends control to the error branch below.
        mType = getIntent().getIntExtra(VALUE_TYPE, -1);
        try {
            // If the cast throws, mResumeId is not read either, so both fields stay null.
            mList = (ArrayList) getIntent().getSerializableExtra(VALUE_LIST);
            mResumeId = getIntent().getStringExtra(VALUE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any value outside the four types shows a load error toast and closes the screen.
        if (mType != -1 && (mType == TYPE_EDUCATION || mType == TYPE_TRAINING || mType == TYPE_JOB || mType == TYPE_INTERNSHIP)) {
            if (mType == TYPE_EDUCATION)
                tv_title.setText(getString(R.string.EducationalExperience));
            else if (mType == TYPE_JOB)
                tv_title.setText(getString(R.string.WorkExperience));
            else if (mType == TYPE_TRAINING) {
                tv_title.setText(getString(R.string.TrainingExperience));
                if (mList != null) {
                    // Sorts training entries by begin time, oldest first.
                    Collections.sort(mList, new Comparator<BeanResume.Train>() {
                        @Override
                        public int compare(BeanResume.Train train, BeanResume.Train t1) {
                            // The long difference is reduced to its sign because compare must
                            // return an int: begins 5 and 3 give a diff of 2, which returns 1 and
                            // places 3 first.
                            long diff = train.getBegin() - t1.getBegin();
                            if (diff > 0) {
                                return 1;
                            } else if (diff < 0) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            } else if (mType == TYPE_INTERNSHIP) {
                tv_title.setText(getString(R.string.workExperience));
            }
        } else {
            SToastUtil.toastShort(getString(R.string.loadDataError));
            finish();
        }

    }

    //界面关联
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.iv_back);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The shared title bar's save view is relabelled and reused as the add button.
        tv_add = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_add.setText(getString(R.string.add));

        // Load-more starts enabled; setLoadEnable lets callers turn it off later.
        mRefreshLayout.setLoadEnable(true);
        mRefreshLayout.setRefreshEnable(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        findViewById(R.id.title_view).setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
    }

    /**
     * 获取当前适配器
     */
    public ExperienceAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 重置刷新引导器状态
     */
    public void resetRefreshLayoutStatus() {
        // Clears both indicators and re-enables the add button that onRefresh and
        // setExistsOnePageData disabled.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        tv_add.setEnabled(true);
    }

    /**
     * 设置是否允许加载更多动作
     */
    public void setLoadEnable(boolean enable) {
        mRefreshLayout.setLoadEnable(enable);
    }

    @Override
    public void onLoad() {
        // After a preloaded list this asks for page 2, because setExistsOnePageData set the
        // current page.
        mBusiness.next();
    }

    @Override
    public void onRefresh() {
        // Adding is blocked while a refresh runs and comes back through resetRefreshLayoutStatus.
        tv_add.setEnabled(false);
        //刷新时重置加载页面数量
        ((BusinessExperienceEducation) mBusiness).setPageCount(Integer.MAX_VALUE);
        mBusiness.refresh();
    }

    //可能增删改查
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or missing data leaves the list untouched.
        if (requestCode == START_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int action = data.getIntExtra(VALUE_ACTION, -1);
            if (action != -1) {
                if (action == ACTION_REFRESH) {
                    // Only the indicator is set here; mBusiness.refresh is not called directly.
                    mRefreshLayout.setRefreshing(true);
                } else if (action == ACTION_UPDATE) {
                    // An update result without an object leaves the list unchanged, but the result
                    // is still set below.
                    Serializable serializable = data.getSerializableExtra(VALUE_OBJ);
                    if (serializable != null) {
                        //返回单个对象则更新条目
                        getAdapter().updateItem(serializable);
                    }
                }
                // Any action other than -1 tells the caller that something changed.
                setResult(RESULT_OK);
            }
        }
    }

    private String mResumeId;


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.tv_save) {
            // A missing adapter is treated like a full list, so nothing can be added.
            if (mAdapter == null || mAdapter.isMax()) {
                SToastUtil.toastShort(getString(R.string.ExperienceNoMoreThanTen));
            } else {
                // Uses the adapter's resume id unless it is null or empty; for example, an empty
                // adapter id with an intent id of "7" opens the editor with "7".
                Intent intent = ExperienceEditorActivity.getAddResumeIntent(this, mType, mAdapter.getResumeId() == null || mAdapter.getResumeId().equals("") ? mResumeId : mAdapter.getResumeId());
                startActivityForResult(intent, START_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns the id from the intent, not the adapter's id.
     */
    public String getResumeId() {
        return mResumeId;
    }
}
