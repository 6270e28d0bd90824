package com.dy.rcp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.im.IM;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.helper.DownloadInstallApkHelper;
import com.dy.rcp.module.home.fragment.FragmentHome;
import com.dy.rcp.module.home.fragment.FragmentMyCourse;
import com.dy.rcp.view.DialogForAddressList;
import com.dy.rcp.view.fragment.FragmentIM;
import com.dy.rcp.view.fragment.FragmentPersonCenter;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.advertising.achieve.AdvertisingGetHelper;
import com.dy.sdk.utils.CommonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen with four bottom tabs (home, study, messages, me). It keeps the red dots on the
 * study and message tabs up to date from local broadcasts.
 */
public class StudentMainActivity extends BaseActivity implements View.OnClickListener {
	private Logger L = LoggerFactory.getLogger(getClass());

	private static final int REQUEST_PERMISSIONS_CODE = 110;
	private FragmentTabHost mTabHost;
	private DownloadInstallApkHelper mDownloadInstallApkHelper;
	/**
	 * Dysso处理对象
	 */
	private Dysso sso;
	private DialogForAddressList dialogForAddressList;
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = {

			FragmentHome.class, FragmentMyCourse.class, FragmentIM.class, FragmentPersonCenter.class

	};

	private Animation operatingAnim;

	private View[] mTabViews;
	private LayoutInflater layoutInflater;

	private int mImageViewArray[] = { R.drawable.main_aty_home, R.drawable.main_aty_mycourse, R.drawable.main_aty_im,
			R.drawable.tab_selector_myself

	};

	/**
	 * Each title is also the tab tag, so it is the key findFragmentByTag uses to locate that tab's
	 * fragment.
	 */
	private String mTextviewArray[] = { "首页", "学习", "消息", "我" };

	private View myStudySpot;

	private View myStudyTitle;

	private View messageSpot;

	private TVLiveReceiver mTVLivingReceiver;

	private UnReadMsgReceiver unReadMsgReceiver = new UnReadMsgReceiver();

	private class UnReadMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context contxt, Intent intent) {
        	L.debug("UnReadMsgReceiver invoke!");
            int unread = intent.getIntExtra("unread", 0);
            // A missing "unread" extra counts as 0. The dot also stays hidden while the session is
            // invalid, whatever the count.
            if (unread > 0 && Dysso.isSessionValid()) {
            	messageSpot.setVisibility(View.VISIBLE);
            } else{
            	messageSpot.setVisibility(View.GONE);
            }
        }
    }

    private NewMsgReceiver newMsgReceiver = new NewMsgReceiver();

    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            L.debug("new msg receiver receive invoke");
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.rcp_activity_main);
		myStudyTitle = findViewById(R.id.title_my_study_layout);
		if (dialogForAddressList == null) {
			dialogForAddressList = new DialogForAddressList(this);
		}
		if (sso == null) {
			sso = Dysso.createInstance(this);
		}
		// Storage permission is requested only when both read and write are denied. In every other
		// case the advertising update starts at once.
		judgePermissions();
		initViewHost();
		
		// Must follow initViewHost, because the dots are looked up inside the tab views it
		// inflates.
		initSpot();
		handleIntent();
		// A missing "key" extra gives 0, the home tab. This runs after handleIntent, so it
		// overrides the tab doNotify picked.
		int key = getIntent().getIntExtra("key", 0);
		mTabHost.setCurrentTab(key);
		registerTVReceiver();
		mDownloadInstallApkHelper = DownloadInstallApkHelper.getInstance().init(this,null);
		mDownloadInstallApkHelper.bind();
	}

	@Override
	protected boolean isFullscreen() {
		return true;
	}

	private void judgePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE);
			} else {
				AdvertisingGetHelper.getInstance(this).asynchronousUpdate();
			}
		} else {
			AdvertisingGetHelper.getInstance(this).asynchronousUpdate();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. If it is denied, the advertising update is
		// skipped until the next launch.
		if (requestCode == REQUEST_PERMISSIONS_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			AdvertisingGetHelper.getInstance(this).asynchronousUpdate();
		}
	}

	private void registerTVReceiver() {
		// Registered once per activity instance, on the application-wide LocalBroadcastManager,
		// and removed in onDestroy rather than onPause.
		if (mTVLivingReceiver == null) {
			mTVLivingReceiver = new TVLiveReceiver();
			IntentFilter intentFilter = new IntentFilter("ON_TV");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			localBroadcastManager.registerReceiver(mTVLivingReceiver, intentFilter);
		}
	}

	private class TVLiveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.debug("TVLiving onReceive");
			String id = intent.getStringExtra("id");
			int type = intent.getIntExtra("type", -1);
			com.dy.imsa.bean.CourseTV courseTV = (CourseTV) intent.getSerializableExtra("courseTV");
			// The broadcast is ignored when "id" is empty or "type" is missing (-1). Types 3 and 4
			// also show the study dot, and every accepted broadcast refreshes the study list
			// quietly.
			if (!CommonUtil.isEmpty(id) && type != -1) {
				if (type == 3 || type == 4) {
					 myStudySpot.setVisibility(View.VISIBLE);
				}
				updateMyStudyQuietly();
			}
		}

	}

	@Override
	protected void setStatusBar() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initViewHost() {
		L.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.main_activity_tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fragmentactivity);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				L.info("change to tab :" + tabId);
				changeTab(mTabHost.getCurrentTab());
				// Opening the study tab clears its dot.
				if (mTabHost.getCurrentTab() == 1) {
					myStudySpot.setVisibility(View.GONE);
				}
			}
		});

		int count = fragmentArray.length;
		// Sized from the titles but filled from fragmentArray, which is why the arrays must match
		// in length.
		mTabViews = new View[mTextviewArray.length];
		for (int i = 0; i < count; i++) {
			mTabViews[i] = getTabItemView(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(mTabViews[i]);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		// Select the first tab and colour it directly, so the initial state does not depend on the
		// change listener.
		mTabHost.setCurrentTab(0);
		changeTabStyle(mTabViews[0], true);
	}

	private void changeTab(int index) {
		// An out-of-range index leaves every tab style unchanged.
		if (index >= 0 && index < mTabViews.length) {
			for (int i = 0; i < mTabViews.length; i++) {
				if (i == index) {
					changeTabStyle(mTabViews[i], true);
				} else {
					changeTabStyle(mTabViews[i], false);
				}
			}
		}
	}

	private void changeTabStyle(View view, boolean press) {
		if (view != null) {
			TextView txt = (TextView) view.findViewById(R.id.activity_main_textview);
			if (txt != null) {
				if (press) {
					txt.setTextColor(ThemeUtil.getThemeColor(this));
				} else {
					txt.setTextColor(getResources().getColor(R.color.tab_icon_font_gary));
				}
			}
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.activity_main_item, null);

		SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.activity_main_imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.activity_main_textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	/**
	 * 初始化消息和学习标签上的红点
	 */
	private void initSpot() {
		// Both dots share the id messageSpot; the tab view they are searched in is what tells them
		// apart.
		messageSpot = mTabViews[2].findViewById(R.id.messageSpot);
		myStudySpot = mTabViews[1].findViewById(R.id.messageSpot);
	}

	private FragmentIM getFragmentIM() {
		// Returns null while the messages tab has no fragment yet, or when the tagged fragment is
		// not a FragmentIM.
		Fragment f = getSupportFragmentManager().findFragmentByTag(mTextviewArray[2]);
		if (f != null && f instanceof FragmentIM) {
			f = (FragmentIM) f;
		} else {
			f = null;
		}
		return (FragmentIM) f;
	}

	public void invokeFragmentIMBroadCast(boolean isReg) {
		FragmentIM f = getFragmentIM();
		if (f != null) {
			if (isReg) {
				f.regRec();
			} else {
				f.unregRec();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentIM f = getFragmentIM();
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The IM fragment's receivers follow this activity's resume and pause.
		invokeFragmentIMBroadCast(true);
		LocalBroadcastManager.getInstance(this).registerReceiver(unReadMsgReceiver, new IntentFilter("ON_GUR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver, new IntentFilter("ON_IMC"));
		// Called after the receivers are registered, so a broadcast it causes while the screen is
		// visible can be caught.
		IM.chkUnread();
	}
	
	@Override
	public void onStart() {
		//检查更新
		super.onStart();
		mDownloadInstallApkHelper.getApkVer();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTVLivingReceiver);
		mDownloadInstallApkHelper.unbind();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeFragmentIMBroadCast(false);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(unReadMsgReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first: doNotify reads getIntent, not the parameter.
		setIntent(intent);
		L.debug("onNewIntent invoke!");
		doNotify();
	}

	private void handleIntent() {
		doNotify();
	}

	private void doNotify() {
		L.debug("doNotify invoke!");
		Intent intent = getIntent();
		if (intent != null) {
			// A "notify" uid opens the messages tab and that chat. Without one, a "courseTV" extra
			// opens the course TV screen instead.
			String uid = getIntent().getStringExtra("notify");
			L.debug("uid main : {}", uid);
			if (uid != null) {
				mTabHost.setCurrentTab(2);
				IM.chat(this, uid);
			} else {
				com.dy.imsa.bean.CourseTV courseTV = (CourseTV) getIntent().getSerializableExtra("courseTV");
				if (courseTV != null) {
					L.debug("do course TV notify : {}", courseTV);
					com.dy.rcp.bean.CourseTV.startIMCourseTV(this, courseTV);
				}
			}
		}
	}

	public void changeTabToMyStudyAndRefresh() {
		mTabHost.setCurrentTab(1);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		if (fragment != null && fragment instanceof com.dy.rcp.view.fragment.FragmentMyCourse) {
			((com.dy.rcp.view.fragment.FragmentMyCourse) fragment).doOnRefresh();
		}
	}

	public void updateMyStudyQuietly() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		if (fragment != null && fragment instanceof com.dy.rcp.view.fragment.FragmentMyCourse) {
			com.dy.rcp.view.fragment.FragmentMyCourse fragmentMyCourse = (com.dy.rcp.view.fragment.FragmentMyCourse) fragment;
			fragmentMyCourse.updateQuietly();
		}
	}

	private LoadingDialog loadingDialog;

	private void createProgressDialog() {
		loadingDialog = new LoadingDialog(this, "加载中，请稍候... ");
		loadingDialog.show();
	}

	private void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background. The event still goes on to the default
			// handling afterwards.
			moveTaskToBack(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
