/*
 * Shows the reviews left for one teacher in one course, with a count and a rounded percentage for
 * each rating, and lets the user filter the list by rating. onCreate looks up the views, attaches
 * one click listener to the four filter rows and calls loadData. loadData builds a fresh adapter,
 * helper and request for the current mVote and hands them to the swipe-refresh layout to run. The
 * rating counts come back through the OnGetData callback getStatistics, because loadData hands
 * this activity to the helper. A tap on a filter row stores a new value in mVote, recolours the
 * rows and calls loadData again, so mVote is the state shared between the click path and the
 * request.
 */
package com.dy.rcp.module.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ListAppraiseByTeacherEntity;
import com.dy.rcp.module.course.adapter.ActivityCourseServiceAppraiseListAdapter;
import com.dy.rcp.module.course.adapter.helper.ActivityCourseServiceAppraiseListAdapterHelper;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.List;

public class ActivityCourseServiceAppraiseList extends KxBaseActivity implements ActivityCourseServiceAppraiseListAdapterHelper.OnGetData, View.OnClickListener {

    private KxToolbar mToolbar;

    /**
     * 全部(无选择时按钮)
     **/
    private View mLlAll;
    /**
     * Count text and label of the all row; onClick and setViewGrayColor switch both between
     * kx_font_one when selected and kx_font_two otherwise.
     */
    private TextView mTvAll;
    private TextView mBtAll;

    /**
     * 非常满意(无选择时按钮)
     **/
    private View mLlGood;
    private TextView mTvGood;
    private TextView mTvGoodPercentage;
    private TextView mBtGood;

    /**
     * 基本满意(无选择时按钮)
     **/
    private View mLlSoso;
    private TextView mTvSoSo;
    private TextView mTvSoSoPercentage;
    private TextView mBtSoSo;

    /**
     * 不满意(无选择时按钮)
     **/
    private View mLlBad;
    private TextView mTvBad;
    private TextView mTvBadPercentage;
    private TextView mBtBad;

    /**
     * Runs paging and refresh; every loadData call initialises it again with the new adapter,
     * request and helper.
     */
    private KxDataSwipeRefreshLayout mSwipeRefreshLayout;
    private ActivityCourseServiceAppraiseListAdapter mAdapter;
    private ActivityCourseServiceAppraiseListAdapterHelper mHelper;
    /**
     * Built from the current mVote, so it has to be rebuilt each time mVote changes.
     */
    private HttpDataGet<ListAppraiseByTeacherEntity> mDataGet;

    /**intent Key**/
    private static final String VALUE_CID = "cId";
    private static final String VALUE_TID = "tId";
    private static final String VALUE_NAME = "name";
    /**
     * Sent as the review type argument of the request, so only teacher reviews are listed here.
     */
    private static final String TYPE = "teacher";

    /**
     * Filled from the extra with the same key that getJumpIntent writes, so the key constants must
     * stay identical on both sides.
     */
    @BundleBind(VALUE_CID)
    private String mCid;
    @BundleBind(VALUE_TID)
    private String mTid;
    @BundleBind(VALUE_NAME)
    private String mName;

    /**
     *
     * @param context
     * @param cid 课程id
     * @param tid 老师id
     * @param name 老师名字
     */
    public static Intent getJumpIntent(Context context,String cid,String tid,String name){
        // Each argument is stored under the key that one BundleBind field reads, so cid, tid and
        // name come back as mCid, mTid and mName.
        Intent intent = new Intent(context,ActivityCourseServiceAppraiseList.class);
        intent.putExtra(VALUE_CID,cid);
        intent.putExtra(VALUE_TID,tid);
        intent.putExtra(VALUE_NAME,name);
        return intent;
    }

    /**
     * vote（0，全部 1，满意 2，基本满意 3，不满意）
     **/
    private String mVote = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_course_service_appraise_list);
        // initView must run first, since initListener and initData use the views it looks up.
        initView();
        initListener();
        initData();
    }

    private void initView(){
        mSwipeRefreshLayout = findViewById(R.id.kxDataSwipeRefreshLayout);
        mToolbar = findViewById(R.id.toolbar);

        /**全部**/
        mTvAll = findViewById(R.id.tvAll);
        mBtAll = findViewById(R.id.btAll);

        /**非常满意**/
        mTvGood = findViewById(R.id.tvGood);
        mBtGood = findViewById(R.id.btGood);

        /**基本满意**/
        mTvSoSo =  findViewById(R.id.tvSo_So);
        mBtSoSo =  findViewById(R.id.btSoso);

        /**不满意**/
        mTvBad = findViewById(R.id.tvBad);
        mBtBad = findViewById(R.id.btBad);

        /** 百分比 **/
        mTvGoodPercentage = findViewById(R.id.tvGoodPercentage);
        mTvSoSoPercentage =  findViewById(R.id.tvSo_SoPercentage);
        mTvBadPercentage = findViewById(R.id.tvBadPercentage);

        /**根视图 -- 自带选择功能**/
        mLlAll = findViewById(R.id.llAll);
        mLlGood = findViewById(R.id.llGood);
        mLlSoso = findViewById(R.id.llSoso);
        mLlBad = findViewById(R.id.llBad);

    }

    private void initListener(){
        mLlAll.setOnClickListener(this);
        mLlGood.setOnClickListener(this);
        mLlSoso.setOnClickListener(this);
        mLlBad.setOnClickListener(this);
    }

    private void initData(){
        // Without a name the toolbar keeps its default title; with one, the name fills the
        // placeholder of rcp_course_person_appraise.
        if (!TextUtils.isEmpty(mName)){
            mToolbar.setTitle(String.format(getString(R.string.rcp_course_person_appraise),mName));
        }
        loadData();
    }

    private void loadData(){
        // A new adapter and helper are made on every load rather than reused, so a filter change
        // starts from an empty list tied to the new request.
        mAdapter = new ActivityCourseServiceAppraiseListAdapter(this,mCid,mSwipeRefreshLayout);
        mHelper = new ActivityCourseServiceAppraiseListAdapterHelper(this,mAdapter);
        // The token is read from the sign-on session on every load, and mVote chooses which
        // ratings the server returns, with 0 asking for all of them.
        mDataGet = RcpApiService.getApi().getAppraiseByTeacher(Dysso.getToken(),mCid,mTid,TYPE,mVote);
        mSwipeRefreshLayout.init(mAdapter,mDataGet,mHelper);
        mSwipeRefreshLayout.run();
    }

    /**
     * 服务回调数据时
     * @param list
     */
    @Override
    public void getStatistics(List<ListAppraiseByTeacherEntity.StatisticsBean> list) {
        // A null or empty list leaves every count and percentage as it is currently shown.
        if (list != null && !list.isEmpty()){
            int all = 0;
            // Each entry's vote picks the count view it writes, and an entry with a null vote is
            // skipped entirely. Every other entry, including one whose vote is not 1 to 3, is
            // added to the total all.
            for (int i = 0; i < list.size(); i++) {
                ListAppraiseByTeacherEntity.StatisticsBean bean = list.get(i);
                if (bean != null && bean.getVote() != null){
                    if ("1".equals(bean.getVote())){
                        mTvGood.setText(String.valueOf(bean.getCount()));
                    }else if ("2".equals(bean.getVote())){
                        mTvSoSo.setText(String.valueOf(bean.getCount()));
                    }else if ("3".equals(bean.getVote())){
                        mTvBad.setText(String.valueOf(bean.getCount()));
                    }
                    /***全部**/
                    all += bean.getCount();
                }
            }

            /**全部**/
            mTvAll.setText(String.valueOf(all));
            /**百分比**/
            mTvGoodPercentage.setText(Math.round((Float.parseFloat(mTvGood.getText().toString()) / all) * 100) + "%");
            // Each percentage divides the count parsed back from its own view's text by all and
            // rounds it, as the good line above does: counts 6, 3 and 1 give all 10 and show 60%,
            // 30% and 10%. A rating missing from the list keeps whatever count its view already
            // held.
            mTvSoSoPercentage.setText(Math.round((Float.parseFloat(mTvSoSo.getText().toString()) / all) * 100) + "%");
            mTvBadPercentage.setText(Math.round((Float.parseFloat(mTvBad.getText().toString()) / all) * 100) + "%");
        }
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.llAll){
            // Each branch greys every row through setViewGrayColor, then highlights the chosen row
            // and disables it, so tapping the active filter again does nothing.
            mVote = "0";
            setViewGrayColor();
            mTvAll.setTextColor(getResources().getColor(R.color.kx_font_one));
            mBtAll.setTextColor(getResources().getColor(R.color.kx_font_one));
            mLlAll.setEnabled(false);
        }else if (vID == R.id.llGood){
            mVote = "1";
            setViewGrayColor();
            mTvGoodPercentage.setTextColor(getResources().getColor(R.color.kx_font_one));
            mTvGood.setTextColor(getResources().getColor(R.color.kx_font_one));
            mBtGood.setTextColor(getResources().getColor(R.color.kx_font_one));
            mLlGood.setEnabled(false);
        }else if (vID == R.id.llSoso){
            mVote = "2";
            setViewGrayColor();
            mTvSoSoPercentage.setTextColor(getResources().getColor(R.color.kx_font_one));
            mTvSoSo.setTextColor(getResources().getColor(R.color.kx_font_one));
            mBtSoSo.setTextColor(getResources().getColor(R.color.kx_font_one));
            mLlSoso.setEnabled(false);
        }else if (vID == R.id.llBad){
            mVote = "3";
            setViewGrayColor();
            mTvBadPercentage.setTextColor(getResources().getColor(R.color.kx_font_one));
            mTvBad.setTextColor(getResources().getColor(R.color.kx_font_one));
            mBtBad.setTextColor(getResources().getColor(R.color.kx_font_one));
            mLlBad.setEnabled(false);
        }

        // Only the four filter rows reload; mVote was set above, so loadData asks for the chosen
        // rating.
        if (vID == R.id.llAll || vID == R.id.llGood || vID == R.id.llSoso || vID == R.id.llBad){
            loadData();
        }
    }

    /**
     * Puts every row back to the unselected colour and enables it again; onClick relies on this
     * before it marks exactly one row as selected.
     */
    private void setViewGrayColor(){
        /**全部**/
        mTvAll.setTextColor(getResources().getColor(R.color.kx_font_two));
        mBtAll.setTextColor(getResources().getColor(R.color.kx_font_two));
        /**非常满意**/
        mTvGoodPercentage.setTextColor(getResources().getColor(R.color.kx_font_two));
        mTvGood.setTextColor(getResources().getColor(R.color.kx_font_two));
        mBtGood.setTextColor(getResources().getColor(R.color.kx_font_two));
        /**基本满意**/
        mTvSoSoPercentage.setTextColor(getResources().getColor(R.color.kx_font_two));
        mTvSoSo.setTextColor(getResources().getColor(R.color.kx_font_two));
        mBtSoSo.setTextColor(getResources().getColor(R.color.kx_font_two));
        /**不满意**/
        mTvBadPercentage.setTextColor(getResources().getColor(R.color.kx_font_two));
        mTvBad.setTextColor(getResources().getColor(R.color.kx_font_two));
        mBtBad.setTextColor(getResources().getColor(R.color.kx_font_two));

        // Enabling all four again undoes the disable set on the row selected before.
        mLlBad.setEnabled(true);
        mLlSoso.setEnabled(true);
        mLlGood.setEnabled(true);
        mLlAll.setEnabled(true);
    }
}
