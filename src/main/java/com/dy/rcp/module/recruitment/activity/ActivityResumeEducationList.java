/*
 * Shows the education entries of the signed-in user's resume in a swipe-refresh list and opens
 * ActivityResumeEducationEdit to add or edit them. KxDataSwipeRefreshLayout drives loading through
 * a loadResume request. LoadDataObs keeps the loaded resume, and the add menu appears only once a
 * resume is present. Results from the edit page arrive as a type code in the intent built by
 * getResultIntent: add and update go to the refresh layout, while remove drops the matching row
 * from the adapter.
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
import com.dy.rcp.module.recruitment.adapter.ActivityResumeEducationListAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.ActivityResumeEducationListAdapterHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.decoration.SSoSimpleVerticalDecoration;
import com.dy.sso.util.Dysso;

import java.util.List;

/**
 * function 教育背景列表
 *          功能：添加；点击编辑
 */
public class ActivityResumeEducationList extends BaseActivity {

    private KxDataSwipeRefreshLayout mRefreshLayout;

    /**
     * Request code for the edit page; listResultAction ignores results that carry any other code.
     */
    public static final int REQUEST_CODE = 1110;
    public static final String RESULT_VALUE_TYPE = "resultType";
    public static final String RESULT_VALUE_REMOVE_ID = "removeId";
    /**
     * Type codes the edit page sends back under RESULT_VALUE_TYPE; any other value, including the
     * -1 default, is ignored.
     */
    public static final int REQUEST_TYPE_UPDATE = 1111;
    public static final int REQUEST_TYPE_ADD = 1112;
    public static final int REQUEST_TYPE_REMOVE = 1113;
    /**
     * removeId is null for add and update, and holds the deleted entry's _id for remove.
     */
    public static final Intent getResultIntent(int type, String removeId){
        Intent intent = new Intent();
        intent.putExtra(RESULT_VALUE_TYPE,type);
        intent.putExtra(RESULT_VALUE_REMOVE_ID,removeId);
        return intent;
    }


    private ResumeInfoEntity mResumeInfoEntity;
    private ActivityResumeEducationListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_education_list);
        initView();
        initRefreshLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // Until LoadDataObs stores a resume there is no id to pass to the edit page, so no add
        // item is inflated; invalidateOptionsMenu later runs this method again.
        if(mResumeInfoEntity == null){
            result = super.onCreateOptionsMenu(menu);
        }
        else {
            getMenuInflater().inflate(R.menu.sso_menu_add,menu);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getItemId() == R.id.menuAdd){
            // Adding is refused once the adapter holds 10 or more items.
            if(mAdapter.getItemCount() >= 10){
                CToastUtil.toastShort(this,getString(R.string.rcp_edu_max_length));
            }
            else if(mResumeInfoEntity != null){
                // A null entry makes the edit page open in add mode.
                Intent intent = ActivityResumeEducationEdit.getJumpIntent(this,mResumeInfoEntity.get_id(),null);
                startActivityForResult(intent,REQUEST_CODE);
            }
        }
        else result = super.onOptionsItemSelected(item);
        return result;
    }

    private void initView(){
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.getRecyclerView().addItemDecoration(new SSoSimpleVerticalDecoration(ScreenUtil.dip2px(this,10),true));
    }


    /**
     * 初始化数据层
     */
    private void initRefreshLayout(){
        // Requests the education section on page 1 with pageCount set to Integer.MAX_VALUE, so all
        // entries arrive in one page.
        String paging = "{\"education\": {\"page\": 1, \"pageCount\": 2147483647,\"sort\":-1}}";
        String filter = "ownerInfo,contact,will,train,internship,work,specialty,production,certificate";
        HttpDataGet<LoadResumeEntity> dataGet = RcpApiService.getApi()
                .loadResume(Dysso.getToken(),paging,filter);

        mAdapter = new ActivityResumeEducationListAdapter(this);
        KxDataSwipeRefreshLayout.EntityToListHelper<LoadResumeEntity> helper = new ActivityResumeEducationListAdapterHelper();
        // The observer is registered before run starts the first load, so it sees the loaded
        // resume.
        dataGet.register(new LoadDataObs());
        mRefreshLayout.init(mAdapter,dataGet,helper);
        mRefreshLayout.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listResultAction(requestCode, resultCode, data);
    }

    private void listResultAction(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE){
            if(resultCode == RESULT_OK){
                // The -1 default means no type was sent, and the result is then ignored.
                int type = data.getIntExtra(RESULT_VALUE_TYPE,-1);
                if(type != -1){
                    if(type == REQUEST_TYPE_ADD){
                        // Add and update leave the adapter alone; both call
                        // setCompleteDropDownStatus on the inner refresh layout.
                        mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
                    }
                    else if(type == REQUEST_TYPE_UPDATE){
                        mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
                    }
                    else if(type == REQUEST_TYPE_REMOVE){
                        // Scans for the first Education row whose _id equals the returned id and
                        // removes only that one through diffRemoveItem, skipping rows of other
                        // types. A null id returns before setResult.
                        List<Object> list = mAdapter.getListData();
                        String id = data.getStringExtra(RESULT_VALUE_REMOVE_ID);
                        if(id == null){
                            return;
                        }
                        for(int i=0;i<list.size();i++){
                            Object obj = list.get(i);
                            if(obj instanceof ResumeInfoEntity.Education){
                                ResumeInfoEntity.Education education = (ResumeInfoEntity.Education) obj;
                                if(education.get_id() != null && education.get_id().equals(id)) {
                                    mAdapter.diffRemoveItem(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Marks this activity's own result as RESULT_OK once any known type has been
                    // handled.
                    setResult(RESULT_OK);
                }
            }
        }
    }

    /**
     * 简历数据加载回调
     */
    public class LoadDataObs extends ObserverAdapter<LoadResumeEntity> {

        @Override
        public void onNext(LoadResumeEntity loadResumeEntity) {
            super.onNext(loadResumeEntity);
            // Only a response that has data and a resume updates state; otherwise the stored
            // resume and the menu stay as they were.
            if(loadResumeEntity != null && loadResumeEntity.getData() != null && loadResumeEntity.getData().getResume() != null){
                mResumeInfoEntity = loadResumeEntity.getData().getResume();
                // The adapter gets the resume id here, and the menu is rebuilt so the add item
                // appears.
                mAdapter.setResumeId(mResumeInfoEntity.get_id());
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }
    }
}
