package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.im.IM;
import com.dy.imsa.ui.fragment.AlertsCenterFragment;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.situation.fragment.FragmentSituation;
import com.dy.rcp.module.helper.DownloadInstallApkHelper;
import com.dy.rcp.view.fragment.FragmentIM;
import com.dy.rcp.view.fragment.FragmentPersonCenter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 老师端主界面，底部四个标签（学情、预警、消息、我）。
 * 与学生端主界面StudentMainActivity相同：extra "key"选中标签，"notify"打开消息标签和该聊天，
 * 消息标签上的红点随本地广播"ON_GUR"更新。
 */
public class TeacherMainActivity extends BaseActivity {
	private Logger L = LoggerFactory.getLogger(getClass());

	private FragmentTabHost mTabHost;
	private DownloadInstallApkHelper mDownloadInstallApkHelper;

	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = { FragmentSituation.class, AlertsCenterFragment.class, FragmentIM.class,
			FragmentPersonCenter.class };

	private int mImageViewArray[] = { R.drawable.main_aty_mycourse, R.drawable.rcpui_main_aty_alert,
			R.drawable.main_aty_im, R.drawable.tab_selector_myself };

	/**
	 * 标题同时是标签的tag，findFragmentByTag按它找到标签的fragment
	 */
	private String mTextviewArray[] = { "学情", "预警", "消息", "我" };

	private View[] mTabViews;
	private LayoutInflater layoutInflater;

	private View messageSpot;

	private UnReadMsgReceiver unReadMsgReceiver = new UnReadMsgReceiver();

	private class UnReadMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context contxt, Intent intent) {
			int unread = intent.getIntExtra("unread", 0);
			if (unread > 0 && Dysso.isSessionValid()) {
				messageSpot.setVisibility(View.VISIBLE);
			} else {
				messageSpot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.rcp_activity_main);
		initViewHost();
		messageSpot = mTabViews[2].findViewById(R.id.messageSpot);
		doNotify();
		// 在doNotify之后，所以"key"优先
		int key = getIntent().getIntExtra("key", 0);
		mTabHost.setCurrentTab(key);
		mDownloadInstallApkHelper = DownloadInstallApkHelper.getInstance().init(this, null);
		mDownloadInstallApkHelper.bind();
	}

	/**
	 * 初始化底部标签
	 */
	private void initViewHost() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.main_activity_tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fragmentactivity);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				L.info("change to tab :" + tabId);
				changeTab(mTabHost.getCurrentTab());
			}
		});
		mTabViews = new View[mTextviewArray.length];
		for (int i = 0; i < fragmentArray.length; i++) {
			mTabViews[i] = getTabItemView(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(mTabViews[i]);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		mTabHost.setCurrentTab(0);
		changeTab(0);
	}

	private void changeTab(int index) {
		for (int i = 0; i < mTabViews.length; i++) {
			TextView txt = (TextView) mTabViews[i].findViewById(R.id.activity_main_textview);
			if (i == index) {
				txt.setTextColor(ThemeUtil.getThemeColor(this));
			} else {
				txt.setTextColor(getResources().getColor(R.color.tab_icon_font_gary));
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

	private FragmentIM getFragmentIM() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(mTextviewArray[2]);
		return f instanceof FragmentIM ? (FragmentIM) f : null;
	}

	/**
	 * 注册或注销消息标签的广播接收
	 */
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
		invokeFragmentIMBroadCast(true);
		LocalBroadcastManager.getInstance(this).registerReceiver(unReadMsgReceiver, new IntentFilter("ON_GUR"));
		IM.chkUnread();
	}

	@Override
	public void onStart() {
		super.onStart();
		//检查更新
		mDownloadInstallApkHelper.getApkVer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeFragmentIMBroadCast(false);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(unReadMsgReceiver);
	}

	@Override
	protected void onDestroy() {
		mDownloadInstallApkHelper.unbind();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// doNotify读getIntent
		setIntent(intent);
		doNotify();
	}

	/**
	 * 通知栏进入："notify"为聊天对象uid，打开消息标签和该聊天；否则"courseTV"打开课程直播
	 */
	private void doNotify() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		String uid = intent.getStringExtra("notify");
		if (uid != null) {
			mTabHost.setCurrentTab(2);
			IM.chat(this, uid);
		} else {
			CourseTV courseTV = (CourseTV) intent.getSerializableExtra("courseTV");
			if (courseTV != null) {
				com.dy.rcp.bean.CourseTV.startIMCourseTV(this, courseTV);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键把整个任务退到后台
			moveTaskToBack(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
