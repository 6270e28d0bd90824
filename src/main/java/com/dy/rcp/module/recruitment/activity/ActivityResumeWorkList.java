/*
 * Shows the work-experience entries of the signed-in user's resume in a pull-to-refresh list and
 * opens ActivityResumeWorkEdit to add new ones. When LoadDataObs receives the resume, it stores
 * it, passes its id to the adapter and rebuilds the menu, so the add item appears only once a
 * resume is available. Results from the edit page come back through listResultAction: an add or
 * update calls setCompleteDropDownStatus on the refresh layout, and a remove deletes the matching
 * row locally by id. getResultIntent is the shared contract that the edit page uses to build these
 * results.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadResumeEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeWorkListAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.ActivityResumeWorkListAdapterHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.decoration.SSoSimpleVerticalDecoration;
import com.dy.sso.util.Dysso;

import java.util.List;

/**
 * <pre>
 *     desc   : 简历的工作经历显示/列表页面
 * </pre>
 */
public class ActivityResumeWorkList extends BaseActivity {

    /**
     * 跳转编辑页面的请求code
     */
    public static final int REQUEST_CODE = 1110;
    /**
     * Result types carried in RESULT_VALUE_TYPE; listResultAction treats -1 as "no type given" and
     * does nothing.
     */
    public static final int REQUEST_TYPE_UPDATE = 1111; //表示更新
    public static final int REQUEST_TYPE_ADD = 1112; //表示新增
    public static final int REQUEST_TYPE_REMOVE = 1113; //表示删除

    public static final String RESULT_VALUE_TYPE = "resultType";
    public static final String RESULT_VALUE_REMOVE_ID = "removeId";
    private ResumeInfoEntity mResumeInfoEntity; //简历数据

    private KxDataSwipeRefreshLayout mRefreshLayout;

    private ActivityResumeWorkListAdapter mAdapter;

    /**
     * 获得一个用于返回结果的Intent
     * @param requestType 返回的类型
     * @param removeId 删除项的id
     * @return Intent
     */
    public static final Intent getResultIntent(int requestType, String removeId) {
        // removeId is null for add and update results and holds the entry id for removals.
        Intent intent = new Intent();
        intent.putExtra(RESULT_VALUE_TYPE, requestType);
        intent.putExtra(RESULT_VALUE_REMOVE_ID, removeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_work_list);
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.kxDataSwipeRefreshLayout);
        // Adds 10dp of spacing, converted to pixels, between list items.
        mRefreshLayout.getRecyclerView().addItemDecoration(new SSoSimpleVerticalDecoration(ScreenUtil.dip2px(this, 10), true));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Page 1 with pageCount set to Integer.MAX_VALUE requests all work entries in a single
        // page.
        String paging = "{\"work\": {\"page\": 1, \"pageCount\": 2147483647,\"sort\":-1}}";
        String info = "ownerInfo,contact,will,education,internship,train,specialty,production,certificate";
        HttpDataGet<LoadResumeEntity> dataGet = RcpApiService.getApi().loadResume(Dysso.getToken(), paging, info);

        mAdapter = new ActivityResumeWorkListAdapter(this);
        KxDataSwipeRefreshLayout.EntityToListHelper<LoadResumeEntity> helper = new ActivityResumeWorkListAdapterHelper();
        // The observer is registered before run() so that it receives the load started there.
        dataGet.register(new LoadDataObs());
        mRefreshLayout.init(mAdapter, dataGet, helper);
        mRefreshLayout.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listResultAction(requestCode, resultCode, data);
    }

    /**
     * 处理返回数据
     */
    private void listResultAction(int requestCode, int resultCode, Intent data) {
        // Only OK results for REQUEST_CODE are handled, and data is read without a null check, so
        // such a result must carry an Intent built by getResultIntent.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            int type = data.getIntExtra(RESULT_VALUE_TYPE, -1);
            if(type != -1) {
                if(type == REQUEST_TYPE_ADD) {
                    mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
                } else if(type == REQUEST_TYPE_UPDATE) {
                    mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
                } else if(type == REQUEST_TYPE_REMOVE) {
                    // The adapter list can hold objects other than Work, so each item is
                    // type-checked, and only the first Work whose _id matches is removed. If
                    // nothing matches, the list is unchanged.
                    List<Object> list = mAdapter.getListData();
                    String id = data.getStringExtra(RESULT_VALUE_REMOVE_ID);
                    if(id == null) return;
                    for (int i=0;i<list.size();i++) {
                        Object entity = list.get(i);
                        if(entity instanceof ResumeInfoEntity.Work) {
                            ResumeInfoEntity.Work work = (ResumeInfoEntity.Work)entity;
                            if(work.get_id() != null && work.get_id().equals(id)) {
                                mAdapter.diffRemoveItem(i);
                                break;
                            }
                        }
                    }
                }
                // Any handled type sets RESULT_OK for the calling page; a removal with a null id
                // returns earlier and skips this.
                setResult(RESULT_OK); //当前页面对简历做了修改 通知上一页面刷新
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = false;
        // Until the resume is loaded no add item is shown; invalidateOptionsMenu in LoadDataObs
        // makes this run again.
        if(mResumeInfoEntity == null) {
            flag = super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.sso_menu_add, menu);
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        if(item.getItemId() == R.id.menuAdd) {
            flag = true;
            // Adding is refused once the adapter holds 10 or more items.
            if(mAdapter.getItemCount() >= 10) {
                CToastUtil.toastShort(this, getString(R.string.rcp_work_max_length));
            } else {
                if(mResumeInfoEntity != null) {
                    // Passing a null entity opens the edit page in add mode for this resume id.
                    Intent intent = ActivityResumeWorkEdit.getJumpIntent(this, mResumeInfoEntity.get_id(), null);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * 数据主加载处理
     */
    public class LoadDataObs extends ObserverAdapter<LoadResumeEntity> {
        @Override
        public void onNext(LoadResumeEntity loadResumeEntity) {
            super.onNext(loadResumeEntity);
            // If any link in the response chain is null, the previous resume and menu are kept.
            if(loadResumeEntity != null && loadResumeEntity.getData() != null && loadResumeEntity.getData().getResume() != null) {
                mResumeInfoEntity = loadResumeEntity.getData().getResume();
                mAdapter.setResumeId(mResumeInfoEntity.get_id());
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onError(int code, String msg) {
            // Only delegates to ObserverAdapter; nothing on this page changes on error.
            super.onError(code, msg);
        }
    }
}
