/*
 * Shows the user's study groups in a pull-to-refresh list and keeps it current. A pull triggers
 * checkLogin, which logs in first if the session is invalid and then posts the group request.
 * Cached and network replies are both parsed on a pool thread and reported to a main-thread
 * Handler. The Handler redraws the list, toggles the empty view and stops the indicator. While
 * resumed, three local broadcasts make the adapter redraw.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.cofig.Config;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.StudyGroupAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyGroupActivity extends BaseActivity {

	private static final Logger L = LoggerFactory.getLogger(StudyGroupActivity.class);

	private RelativeLayout mBackBtn;
	private ListView mListView;
	private View mHeaderView;
	private PullToRefreshProLayout mPullToRefresh;
	private ViewStub mContentEmpty;
	/**
	 * Starts as the adapter's list, but each successful parse swaps in the parsed group list,
	 * which the Handler then passes to the adapter.
	 */
	private List<Object> mData;
	private StudyGroupAdapter mAdapter;

	private StudyGroup mStudyGroup;
	// Set once a network reply has been parsed; a cached reply parsed later is then skipped.
	private boolean mNetworkParsed;

	/**
	 * Receives the replies to loadGroupInfo: onCache may bring a stored copy and onSuccess the
	 * live reply. Both feed handleDataAsync, tagged by whether they came from cache.
	 */
	private HCallback.HCacheCallback loadGroupInfoCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Sends a message with no obj, so the Handler reads the cache flag from null.
			mPullToRefresh.setRefreshing(false);
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_FAIL_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase c, HResp res, final String data) throws Exception {
			// An empty live reply only stops the indicator; the list and the empty view stay as
			// they were.
			if (data == null) {
				mPullToRefresh.setRefreshing(false);
			} else {
				handleDataAsync(data, false);
			}
		}

		@Override
		public void onCache(CBase c, HResp res, final String cache) throws Exception {
			if (cache != null) {
				handleDataAsync(cache, true);
			}
		}

	};

	/**
	 * The Handler switches on these codes; msg.obj holds the Boolean from-cache flag set in
	 * handleData.
	 */
	protected static final int MSG_LOAD_FAIL_NO_INTERNET = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_FAIL = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean isFromCache = Tools.getCacheValue(msg.obj);
			// A live reply of any kind ends the indicator. A cached one ends it only on success,
			// so a failed cache parse still waits for the network.
			if (!isFromCache) {
				mPullToRefresh.setRefreshing(false);
			} else {
				if (msg.what == MSG_LOAD_SUCCESS) {
					// 即使是缓存，只要加载成功，也隐藏加载进度
					mPullToRefresh.setRefreshing(false);
				}
			}
			switch (msg.what) {
			case MSG_LOAD_FAIL_NO_INTERNET:
				if (!isFromCache) {
					ToastUtil.toastShort("请求失败，请检查网络！");
				}
				break;

			case MSG_LOAD_SUCCESS:
				// After a live success, further pulls are switched off; a cached success leaves
				// pulling enabled so a later refresh can still run.
				if (!isFromCache) {
					// 只有真实请求的时候，才停止刷新
					// 缓存的时候不停止刷新
					mPullToRefresh.setRefreshEnable(false);
				}
				// An empty or null list hides the whole refresh layout, including the header, and
				// shows the ViewStub's empty view instead.
				if (mData != null && mData.size() != 0) {
					mAdapter.refresh(mData);

					mPullToRefresh.setVisibility(View.VISIBLE);
					mContentEmpty.setVisibility(View.GONE);
				} else {

					mPullToRefresh.setVisibility(View.GONE);
					mContentEmpty.setVisibility(View.VISIBLE);
				}

				break;

			case MSG_LOAD_FAIL:
				if (!isFromCache) {
					ToastUtil.toastShort("请求失败！");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_group);

		lbm = LocalBroadcastManager.getInstance(this);
		initViews();
		initClick();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.study_group_header, null);
		mBackBtn = (RelativeLayout) findViewById(R.id.titlebar_menu_bt_layout);
		mPullToRefresh = (PullToRefreshProLayout) findViewById(R.id.pull_to_refresh_layout);
		mListView = (ListView) findViewById(R.id.study_group_listview);
		mContentEmpty = (ViewStub) findViewById(R.id.study_group_content_empty_view);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);
		mData = new ArrayList<Object>();
		mAdapter = new StudyGroupAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(mAdapter);
		mPullToRefresh.setOnRefreshListener(new PullToRefreshProLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				checkLogin();
			}
		});

		// The indicator is shown at once; the request itself only starts from the refresh
		// listener.
		mPullToRefresh.setRefreshing(true);
	}

	private void initClick() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {

		loadGroupInfo();

	}

	/**
	 * 判断是否登陆以及token是否过期
	 */
	private void checkLogin() {
		Dysso sso = Dysso.createInstance(this);
		// With an invalid session the indicator stops while the login screen runs. It restarts
		// only on onComplete; a cancel just shows a toast.
		if (!Dysso.isSessionValid()) {
			L.debug("session invalid!");
			L.debug("token present : {}", Dysso.getToken() != null);
			mPullToRefresh.setRefreshing(false);
			sso.login(this, new SSOListener() {
				@Override
				public void onComplete(SSOHTTP data) {
					mPullToRefresh.setRefreshing(true);
					initData();
				}

				@Override
				public void onCancel() {
					Toast.makeText(StudyGroupActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			L.debug("session valid!");
			initData();
		}
	}

	private void loadGroupInfo() {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// Posts the current token and a fixed "t" value; the reply goes to loadGroupInfoCallBack.
		args.add(new BasicNameValuePair("token", Dysso.getToken()));
		args.add(new BasicNameValuePair("t", "w"));
		H.doPost(Config.getStudyGroupURL(), args, loadGroupInfoCallBack);
		L.debug("study group request url : {}", Config.getStudyGroupURL());
	}

	private void handleDataAsync(final String data, final boolean isFromCache) {
		//多线程解析获取的数据
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Locking on the activity makes cache and network parses run one at a time. For
				// example, if the network parse finishes first and sets mNetworkParsed, a cached
				// copy arriving later returns here and cannot overwrite the fresh list.
				synchronized (StudyGroupActivity.this) {
					if (isFromCache && mNetworkParsed) {
						return;
					}
					handleData(data, isFromCache);
				}
			}
		});
	}

	private void handleData(final String data, final boolean isFromCache) {
		Message msg = new Message();
		// The Handler reads this Boolean back through Tools.getCacheValue.
		msg.obj = isFromCache;
		try {
			L.debug("loadGroupInfoCallBack json : {}", data);
			JSONObject obj = new JSONObject(data);
			// The reply counts as good only when "code" is 0 and the "data" string maps to a
			// non-null StudyGroup; anything else is MSG_LOAD_FAIL.
			if (obj.getInt("code") == 0) {
				Gson gson = new Gson();
				mStudyGroup = gson.fromJson(obj.getString("data"), StudyGroup.class);
				if (mStudyGroup != null) {
					mData = mStudyGroup.getAllStudyGroup();
					// Only a live parse sets the flag, so a cache parse never blocks a later live
					// result.
					if (!isFromCache) {
						mNetworkParsed = true;
					}
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = MSG_LOAD_FAIL;
					handler.sendMessage(msg);
				}
			} else {
				msg.what = MSG_LOAD_FAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = MSG_LOAD_FAIL;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume() {
		// Receivers are registered before super.onResume, and the adapter is redrawn on every
		// resume.
		regRec();
		super.onResume();
		updateMsgCount();
	}

	@Override
	public void onPause() {
		unRegRec();
		super.onPause();
	}

	protected LocalBroadcastManager lbm;
	protected boolean registered;

	private void updateMsgCount() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void regRec() {
		// The flag stops the same receiver from being added again when onResume runs twice without
		// onPause between.
		if (!registered) {
			lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));
			registered = true;
		}
	}

	private void unRegRec() {
		// The same receiver was registered for three actions; registered is reset so the next
		// onResume adds all three again.
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);
		registered = false;
	}

	/**
	 * Any of the three actions only redraws the adapter; the group data is not reloaded.
	 */
	protected BroadcastReceiver on_imc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
			updateMsgCount();
		}
	};

}
