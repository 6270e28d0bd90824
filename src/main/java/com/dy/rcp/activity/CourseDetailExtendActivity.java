/*
 * Shows a course's details as three swipeable pages (directory, reviews, Q&A) under a custom title
 * bar, with a sliding cursor image and tab colours that follow the selected page. A bottom button
 * either enters the course or joins it. onCreate reads the launch extras, then init builds the
 * views, places the cursor and attaches the page listener, which captures offSet and bmpW and so
 * must be created after init_cursor. Joining goes through an SSO login check, a GET request for
 * free courses, and joincback, which sets hasPurchased, rewires the button and sends a local
 * broadcast. buyReceiver listens for that same action, so a purchase announced elsewhere also
 * unlocks the button.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.adapter.RcpFragmentPagerAdapter;
import com.dy.rcp.view.fragment.FragmentCourseAQ;
import com.dy.rcp.view.fragment.FragmentCourseDirectory;
import com.dy.rcp.view.fragment.FragmentCourseReviews;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 课程详细页面--主要用于滑动切换
 */
public class CourseDetailExtendActivity extends BaseFragmentActivity {

	private ViewPager mViewPager;

	private RcpFragmentPagerAdapter mAdapter;
	/**
	 * Page order is fixed by init: directory at 0, reviews at 1, Q&A at 2, matching the indexes
	 * used by ViewPagerOnClickListener and changeBg.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private FragmentCourseDirectory fragmentDetailDirectory;
	private FragmentCourseReviews fragmentReviews;
	private FragmentCourseAQ fragmentAsk;
	private TextView tittleBarText;
	private ImageView backImageView;
	private ImageView menuImageView;
	private Button btn_enter;
	private TextView directory, reviews, ask;
	private ImageView cursorIv;

	// 相对于0的偏移量
	private int offSet = 0;
	// 当前页面的编号，默认从0开始
	private int currIndex = 0;

	public String courseId;
	private CourseDetail courseDetail;
	private Bundle bundlecheck;
	private boolean isFree;

	/**
	 * Shared by the back handlers, joincback and buyReceiver; once it becomes true, no code in
	 * this class sets it back to false.
	 */
	private boolean hasPurchased;
	/**
	 * Initial page index from the "checkedId" extra, expected to be 0 to 2.
	 */
	public int checkId;
	public String uid;
	/**
	 * Pixel width of the cursor drawable, filled in by init_cursor and read by the page listener.
	 */
	private int bmpW;
	private Context context;

	private LoadingDialog loadingDialog;
	private Dysso sso;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_detail_extend_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		bundlecheck = getIntent().getExtras();
		// getInt yields 0 when the extra is absent, so the directory page is the default.
		currIndex = checkId = bundlecheck.getInt("checkedId");
		courseId = bundlecheck.getString("courseId");
		uid = bundlecheck.getString("uid");
		hasPurchased = bundlecheck.getBoolean("hasPurchased");
		isFree = bundlecheck.getBoolean("isFree", false);
		courseDetail = (CourseDetail) bundlecheck.getSerializable("detail");
		context = this;
		initLoadingDialog();
		if (sso == null) {
			sso = Dysso.createInstance(this);
		}
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("order_result_action");
		// Registration is undone in onDestroy; the same action is what sendBroadCast emits.
		localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
		init();
	}

	public void init() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程详情");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returning hasPurchased lets the caller learn whether a join happened while this
				// screen was open.
				Intent data = new Intent();
				data.putExtra("hasPurchased", hasPurchased);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		menuImageView = (ImageView) findViewById(R.id.menuImg);
		menuImageView.setVisibility(View.GONE);

		btn_enter = (Button) findViewById(R.id.btn_enter);
		directory = (TextView) findViewById(R.id.cd_directory);
		reviews = (TextView) findViewById(R.id.cd_reviews);
		ask = (TextView) findViewById(R.id.cd_ask);

		directory.setOnClickListener(new ViewPagerOnClickListener(0));
		reviews.setOnClickListener(new ViewPagerOnClickListener(1));
		ask.setOnClickListener(new ViewPagerOnClickListener(2));
		// Purchased courses get the enter listener and a learn label; others get the join listener
		// with a free label or a buy label.
		if (hasPurchased) {
			btn_enter.setOnClickListener(new enterClickListener());
			if (isFree) {
				btn_enter.setText("免费学习");
			} else {
				btn_enter.setText("开始学习");
			}
		} else {
			if (isFree) {
				btn_enter.setText("免费学习");
			} else {
				btn_enter.setText("购买课程");
			}
			btn_enter.setOnClickListener(new JoinOnClickListener());
		}

		cursorIv = (ImageView) findViewById(R.id.cd_cursor);
		init_cursor();

		fragmentDetailDirectory = new FragmentCourseDirectory();
		fragmentList.add(fragmentDetailDirectory);
		fragmentReviews = new FragmentCourseReviews();
		fragmentList.add(fragmentReviews);
		fragmentAsk = new FragmentCourseAQ();
		fragmentList.add(fragmentAsk);

		// Writes courseId and uid back into this activity's own intent under these keys.
		getIntent().putExtra("courseId", courseId);
		getIntent().putExtra("uid", uid);

		mAdapter = new RcpFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager = (ViewPager) findViewById(R.id.cd_ViewPager);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setCurrentItem(checkId);
		mViewPager.setOffscreenPageLimit(0);
		// Created here, after init_cursor, because the listener computes its step width from
		// offSet and bmpW when constructed.
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("hasPurchased", hasPurchased);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化动画指示图片位置
	 */
	private void init_cursor() {

		// The bitmap is decoded only to measure the cursor image's width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in one third of the screen, e.g. a 1080 px screen and a 60 px image
		// give (360 - 60) / 2 = 150.
		offSet = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		/**
		 * 这里要移的距离为屏幕分辩率的1/3，因为ViewPager已经是独占一屏
		 */
		int one = offSet * 2 + bmpW;
		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursorIv.getLayoutParams();

		// 设置lp
		cursorIv.setLayoutParams(imagParam);
		// With those numbers the step is 150 * 2 + 60 = 360, so page 2 puts the cursor at 2 * 360
		// + 150 = 870.
		cursorIv.setX(currIndex * one + offSet);
		changeBg(currIndex);
	}

	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Fixed at construction, so it equals one third of the screen width (up to integer
		 * rounding) as measured by init_cursor.
		 */
		int one = offSet * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			// Moves the cursor over 200 ms to the same position init_cursor computed for this
			// page.
			cursorIv.animate().translationX(one * currIndex + offSet).setDuration(200).start();
			changeBg(currIndex);
		}

	}

	private class ViewPagerOnClickListener implements View.OnClickListener {

		private int index = 0;

		public ViewPagerOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page also fires onPageSelected; the direct changeBg call recolours the
			// labels even when the tapped page is already shown.
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	}

	/**
	 * The selected label gets title_bg and the other two get fontgrey; indexes outside 0 to 2
	 * leave the colours unchanged.
	 */
	public void changeBg(int index) {
		switch (index) {
		case 0:
			directory.setTextColor(getResources().getColor(R.color.title_bg));
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 1:
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setTextColor(getResources().getColor(R.color.title_bg));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.title_bg));
			break;

		default:
			break;
		}
	}

	/**
	 * 购买课程【请求】
	 * 
	 */
	private void purshaseCourse() {
		// Blocks the course author: the uid from the extras is compared with the logged-in SSO
		// uid.
		if (uid.equals(Dysso.getUid())) {
			ToastUtil.toastShort("不允许参与自己的课程");
		} else {
			if (isFree) {
				// Builds a GET request from the join URL, the course id and the current SSO token;
				// the dialog stays up until joincback dismisses it.
				H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), joincback); // 加入课程
				loadingDialog.show();
			} else if (courseDetail != null) {
			}
		}
	}

	/**
	 * 参与课程【请求】回调
	 */
	protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
		// A null body only dismisses the dialog and changes nothing.
		@Override
		public void onSuccess(CBase cb, HResp resp, String data) throws Exception {
			loadingDialog.dismiss();
			if (data != null) {
				processBuy(data);
			}
		}

		@Override
		public void onError(CBase cb, String data, Throwable ex) throws Exception {
			loadingDialog.dismiss();
			if (data != null) {
				processBuy(data);

			}
		}

		private void processBuy(String json) {
			try {
				JSONObject jsonobject = new JSONObject(json);
				Gson gson = new Gson();
				RequestData request = gson.fromJson(json, RequestData.class);
				// Code 0 means joined: the button switches to entering, gets the learn label, and
				// the result is broadcast.
				if (jsonobject.getInt("code") == 0) {
					hasPurchased = true;
					btn_enter.setOnClickListener(new enterClickListener());
					updateBtn();
					sendBroadCast();
				} else {
					// Being already a participant is treated as joined too, and the message is
					// still shown.
					if (request.msg.equals("你已经参与过这门课程")) {
						hasPurchased = true;
						btn_enter.setOnClickListener(new enterClickListener());
						updateBtn();
						sendBroadCast();
					}
					ToastUtil.toastShort(request.msg);
				}
			} catch (Exception e) {
				// Any failure, such as non-JSON text, a missing code or a null msg, ends here with
				// a generic failure toast.
				e.printStackTrace();
				ToastUtil.toastShort("请求失败");
			}
		}
	};

	/**
	 * Gson target mirroring the response fields; only msg is read.
	 */
	public class RequestData {
		public int code;
		public String data;
		public String msg;
	}

	public class JoinOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a valid session the user is sent to log in first, and Token continues the
			// join afterwards.
			if (!sso.isSessionValid()) {
				sso.login(CourseDetailExtendActivity.this, new Token());
			} else {
				purshaseCourse();
			}

		}
	}

	/**
	 * 进入课程听课
	 * 
	 */
	public class enterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (uid.equals(Dysso.getUid())) {
				ToastUtil.toastShort("不允许参与自己的课程");
			} else {
				// The course id and author uid travel as a nested bundle stored under "Course_ID",
				// with the keys "ID" and "uid".
				Intent it = new Intent(CourseDetailExtendActivity.this, CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", courseId);
				bundle.putString("uid", uid);
				it.putExtra("Course_ID", bundle);
				startActivity(it);
			}
		}
	}

	public class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {
			// Repeats the author check after login, since the logged-in uid may only now be known.
			if (uid.equals(Dysso.getUid())) {
				ToastUtil.toastShort("不允许参与自己的课程");
			} else {
				purshaseCourse();
			}
		}

		@Override
		public void onCancel() {}
	}

	/**
	 * Creates the dialog only once, so repeated calls reuse the same instance.
	 */
	private void initLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在处理...");
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Acts only while not yet purchased; a missing extra reads as false. Its own broadcast from
	 * sendBroadCast is ignored because hasPurchased is already true by then.
	 */
	private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!hasPurchased) {
				hasPurchased = intent.getBooleanExtra("order_result", false);
				if (hasPurchased) {
					btn_enter.setOnClickListener(new enterClickListener());
					updateBtn();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		localBroadcastManager.unregisterReceiver(buyReceiver);
	}

	/**
	 * Sets the label for the purchased state, matching the purchased branch in init.
	 */
	private void updateBtn() {
		if (isFree) {
			btn_enter.setText("免费学习");
		} else {
			btn_enter.setText("开始学习");
		}
	}

	private void sendBroadCast() {
		Intent intent = new Intent("order_result_action");
		intent.putExtra("order_result", hasPurchased);
		localBroadcastManager.sendBroadcast(intent);
	}
}
