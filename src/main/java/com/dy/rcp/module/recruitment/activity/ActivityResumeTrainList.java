/*
 * Lists the training entries of the signed-in user's resume and opens the edit screen to add new
 * ones. It loads the resume through RcpApiService with the user's token into a
 * KxDataSwipeRefreshLayout. LoadDataObs stores the loaded resume, hands its id to the adapter, and
 * rebuilds the menu so the add item appears. Results from the edit screen come back under
 * REQUEST_CODE: add and update call setCompleteDropDownStatus on the refresh layout, while remove
 * deletes the matching row locally. Each handled result then passes RESULT_OK on to this screen's
 * caller.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadResumeEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeTrainListAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.ActivityResumeTrainListAdapterHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.decoration.SSoSimpleVerticalDecoration;
import com.dy.sso.util.Dysso;

import java.util.List;

public class ActivityResumeTrainList extends KxBaseActivity {

    /**
     * Extra keys and type codes read by listResultAction; getResultIntent packs a type and an id
     * under these keys.
     */
    public static final String RESULT_VALUE_TYPE = "resultType";
    public static final String RESULT_VALUE_REMOVE_ID = "removeId";

    /**
     * Request code for launches of the edit screen; results arriving with any other code are
     * ignored.
     */
    public static final int REQUEST_CODE = 1110;

    public static final int REQUEST_TYPE_UPDATE = 1111;
    public static final int REQUEST_TYPE_ADD = 1112;
    public static final int REQUEST_TYPE_REMOVE = 1113;

    public static final Intent getResultIntent(int resultType , String removeId){
        Intent intent = new Intent();
        intent.putExtra(RESULT_VALUE_TYPE , resultType);
        intent.putExtra(RESULT_VALUE_REMOVE_ID , removeId);
        return intent;
    }

    private KxDataSwipeRefreshLayout mRefreshLayout;
    private ActivityResumeTrainListAdapter mAdapter;
    private ResumeInfoEntity mResumeInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_train_list);

        initView();
        initData();
    }

    private void initView(){
        mRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.kxDataSwipeRefreshLayout);
        mRefreshLayout.getRecyclerView().addItemDecoration(new SSoSimpleVerticalDecoration(ScreenUtil.dip2px(this, 10), true));
    }

    private void initData(){
        // Asks for the train section as page 1 with a page size of 2147483647 (Integer.MAX_VALUE)
        // and sort -1, so all entries come in one page. The second string names the other resume
        // sections as a comma-separated list.
        String filter = "{\"train\": {\"page\": 1, \"pageCount\": 2147483647,\"sort\":-1}}";
        String filter2 = "ownerInfo,contact,will,education,internship,work,specialty,production,certificate";
        HttpDataGet<LoadResumeEntity> dataGet =  RcpApiService.getApi().loadResume(Dysso.getToken(), filter, filter2 );
        mAdapter = new ActivityResumeTrainListAdapter(this);

        KxDataSwipeRefreshLayout.EntityToListHelper<LoadResumeEntity> listHelper = new ActivityResumeTrainListAdapterHelper();
        // The observer is registered before run starts the load.
        dataGet.register(new LoadDataObs());
        mRefreshLayout.init(mAdapter , dataGet , listHelper);
        mRefreshLayout.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listResultAction(requestCode, resultCode, data);
    }

    private void listResultAction(int requestCode, int resultCode, Intent data){
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            // -1 is the default when the type extra is absent; such results are dropped without
            // setting a result.
            int resultType = data.getIntExtra(RESULT_VALUE_TYPE , -1);
            if(resultType == -1)return;

            if(resultType == REQUEST_TYPE_ADD){
                mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
            }else if(resultType == REQUEST_TYPE_UPDATE){
                mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
            }else if(resultType == REQUEST_TYPE_REMOVE){
                // Removes the first Train row whose _id equals the returned id. Non-Train rows and
                // rows without an id are skipped, and no match leaves the list unchanged.
                List<Object> list = mAdapter.getListData();
                String removeId = data.getStringExtra(RESULT_VALUE_REMOVE_ID);
                if(removeId == null){
                    return;
                }
                for(int i = 0 ; i < list.size(); i ++){
                    Object entity = list.get(i);
                    if(entity instanceof ResumeInfoEntity.Train){
                        ResumeInfoEntity.Train trainEntity = (ResumeInfoEntity.Train) entity;
                        if(trainEntity.get_id() != null && trainEntity.get_id().equals(removeId)){
                            mAdapter.diffRemoveItem(i);
                            break;
                        }
                    }
                }
            }

            setResult(RESULT_OK);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret;
        // The add item appears only after LoadDataObs has stored the resume and called
        // invalidateOptionsMenu, since a new entry is sent with the resume id.
        if(mResumeInfoEntity == null){
            ret = super.onCreateOptionsMenu(menu);
        }else{
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.sso_menu_add, menu);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if(item.getItemId() == R.id.menuAdd){
            // Counts every row in the adapter list and refuses a new entry once there are 10 or
            // more.
            if(mAdapter.getListData() != null && mAdapter.getListData().size() >= 10){
                CToastUtil.toastShort(this , getString(R.string.rcp_traning_max_length));
            }else{
                // Guards the window before the first successful load, when no resume id exists
                // yet.
                if(mResumeInfoEntity == null){
                    return true;
                }
                Intent intent = ActivityResumeTrainEdit.getJumpIntent(this , mResumeInfoEntity.get_id(), null);
                this.startActivityForResult(intent,ActivityResumeTrainList.REQUEST_CODE );
            }
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public class LoadDataObs extends ObserverAdapter<LoadResumeEntity>{

        @Override
        public void onNext(LoadResumeEntity loadResumeEntity) {
            super.onNext(loadResumeEntity);
            // Any missing level returns early and keeps the previous state, so the add item stays
            // hidden until a load delivers a resume.
            if(loadResumeEntity == null){
                return;
            }
            if(loadResumeEntity.getData() == null){
                return;
            }
            if(loadResumeEntity.getData().getResume() == null){
                return;
            }
            mResumeInfoEntity = loadResumeEntity.getData().getResume();
            mAdapter.setResumeId(mResumeInfoEntity.get_id());
            invalidateOptionsMenu();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }
    }
}
