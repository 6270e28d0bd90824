/*
 * Screen listing the user's talent assessments inside a KxDataSwipeRefreshLayout, with one button
 * that opens an explanation page and another that starts a test. onCreate binds the views and
 * listeners and builds the adapter, request and helper, and onStart hands these three to the
 * refresh layout and runs the load. The helper calls back into dataChanged with each loaded
 * entity, which hides the start button while any assessment has status DOING. Starting or retrying
 * a test asks startRenarenTest for a URL and opens it in ActivityRenarenWeb, with a loading dialog
 * while the request runs.
 */
package com.dy.rcp.module.renaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ListRenarenEntity;
import com.dy.rcp.entity.StartRenarenTestEntity;
import com.dy.rcp.module.renaren.adapter.ActivityRenarenTestListAdapter;
import com.dy.rcp.module.renaren.adapter.helper.ActivityRenarenTestListAdapterHelper;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.List;

/**
 * 玩转人才测评开发
 */
public class ActivityRenarenTestList extends KxBaseActivity implements View.OnClickListener,
        ActivityRenarenTestListAdapterHelper.onDataChangeListener {

    private KxDataSwipeRefreshLayout mSwipeRefreshLayout;
    private Button mBtKnow;//了解REN测
    private Button mBtTest;//开始测试
    private ActivityRenarenTestListAdapter mAdapter;
    /**
     * Built once in initData and handed to the refresh layout each time onStart runs.
     */
    private HttpDataGet<ListRenarenEntity> mDataGet;
    private ActivityRenarenTestListAdapterHelper mHelper;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_renaren_test_list);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        mSwipeRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.kxDataSwipeRefreshLayout);
        mBtKnow = (Button) findViewById(R.id.btKnow);
        mBtTest = (Button) findViewById(R.id.btTest);
    }

    private void initListener() {
        mBtKnow.setOnClickListener(this);
        mBtTest.setOnClickListener(this);
    }

    private void initData() {
        mAdapter = new ActivityRenarenTestListAdapter(this);
        // This only builds the request; nothing is sent until the refresh layout runs it in
        // onStart.
        mDataGet = RcpApiService.getApi().listRenarenTest(Dysso.getToken());

        // Passing this makes the helper report each loaded list to dataChanged.
        mHelper = new ActivityRenarenTestListAdapterHelper(this);
        mSwipeRefreshLayout.getCommonView().getStatusView().
                setDataEmptyRes(getString(R.string.rcp_renaren_development_assessment_list_empty), R.drawable.rcp_content_empty);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btKnow) {
            Intent intent = new Intent(this, ActivityRenarenExplain.class);
            startActivity(intent);
        } else if (i == R.id.btTest) {
            // An empty id is sent here, while testAgain sends the id it is given.
            HttpDataGet<StartRenarenTestEntity> dataGet = RcpApiService.
                    getApi().startRenarenTest(Dysso.getToken(), "");
            dataGet.register(new ObsStartRenarenTest());
            dataGet.execute();
        }

    }

    class ObsStartRenarenTest extends ObserverAdapter<StartRenarenTestEntity> {


        @Override
        public void onNext(StartRenarenTestEntity startRenarenTestEntity) {
            super.onNext(startRenarenTestEntity);
            // The returned URL opens with the assessment title and sharing turned off.
            goWeb(startRenarenTestEntity.getData().getUrl(), getString(R.string.rcp_renaren_assessment), false);
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showProgressDialog();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // The server message is shown as a toast, and the dialog is closed in onComplete.
            CToastUtil.toastShort(ActivityRenarenTestList.this, msg);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideProgressDialog();
        }
    }

    public ListRenarenEntity getListRenarenEntity(){
        // Null before initData has run; otherwise the last entity the helper received, which can
        // itself be null.
        return mHelper==null?null:mHelper.getListRenarenEntity();
    }

    /**
     * 重试
     */
    public void testAgain(String item) {
        // A null item is sent as an empty id, the same request the start button makes.
        String id = item == null ? "" : item;
        HttpDataGet<StartRenarenTestEntity> dataGet = RcpApiService.
                getApi().startRenarenTest(Dysso.getToken(), id);
        dataGet.register(new ObsStartRenarenTest());
        dataGet.execute();
    }

    /**
     * 进入 web
     */
    public void goWeb(String url, String title, boolean canShare) {
        startActivity(ActivityRenarenWeb.getJumpIntent(this, url, title, canShare));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because init and run happen on every onStart, coming back to this screen, for example
        // from the test web page, reloads the list and updates the start button.
        mSwipeRefreshLayout.init(mAdapter, mDataGet, mHelper);
        mSwipeRefreshLayout.run();
        //do not drop down refresh
        mSwipeRefreshLayout.getRefreshLayout().setBanDropDown(true);
    }

    @Override
	public void dataChanged(ListRenarenEntity mListEntity) {
		// The button is visible by default, and only an item with status DOING hides it; for
		// statuses DONE then DOING, the loop stops at the second item and the button becomes GONE.
		boolean isDoing = false;

		if (mListEntity.getData() != null) {
			// Only getData is null-checked here, because the helper calls this method only when
			// the list is non-null.
			if (!mListEntity.getData().getList().isEmpty()) {
				List<ListRenarenEntity.RenarenEntity> list = mListEntity.getData().getList();

				for (int i = 0; i < list.size(); i++) {
					if ("DOING".equals(list.get(i).getStatus())) {
						isDoing = true;
						break;
					}
				}
			}

		}
		if (isDoing) {
			mBtTest.setVisibility(View.GONE);
		} else {
			mBtTest.setVisibility(View.VISIBLE);
		}

	}


    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this, getString(R.string.rcp_common_loading));
        }
        mLoadingDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing, and skips it while the activity is
        // finishing.
        if (null != mLoadingDialog && mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }
}
