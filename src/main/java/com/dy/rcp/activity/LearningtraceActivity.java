/*
 * Shows a course's learning-trace pages in a three-page ViewPager with clickable dot indicators.
 * onCreate reads the course id from the intent, sets up the title bar and loading views, and then
 * requests the data. The cache-aware callback passes cached or network JSON to doCallBreakResult,
 * which builds the pager adapter and resets the dots. Tapping the no-network view shows the
 * spinner and sends the request again. Page swipes and dot taps both go through setCurDot, which
 * keeps one dot disabled to mark the current page.
 */
package com.dy.rcp.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.LearnTraceViewPagerAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LearningtraceActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * 获取课程列表地址中课程id
	 */
	private int courseId;

	/**
	 * ViewPager
	 */
	private ViewPager viewpager;

	/**
	 * 分页PageAdapter
	 */
	private LearnTraceViewPagerAdapter traceViewPagerAdapter;

	/**
	 * 小圆点容器
	 */
	private LinearLayout pointLinearLayout;

	/**
	 * 小圆点个数对应页数
	 */
	private android.widget.ImageView[] points;

	/**
	 * 当前位置
	 */
	private int currentIndex;

	/**
	 * 返回按钮
	 */
	private ImageButton returnBtn;
	/*
	 * title
	 */
	private TextView titleText;
	/**
	 * logging
	 */
	private final Logger L = LoggerFactory.getLogger(getClass());

	/**
	 * 标题栏搜索按钮
	 */
	private View searchImgL;

	/**
	 * 页面id
	 */
	private String pageId = "courseLearning";

	/**
	 * 数据加载图片
	 */
	private ImageView animationLoading;

	/**
	 * 数据加载图片动画
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * 网络异常显示内容
	 */
	private View noInternetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_learntrace);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// The "Course_ID" bundle extra must be present or this line throws; if the "ID" key is
		// missing inside it, getInt returns 0.
		courseId = getIntent().getBundleExtra("Course_ID").getInt("ID");

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pointLinearLayout = (LinearLayout) findViewById(R.id.point_lin);
		initTitle();
		initView();
		loadLearnTraceData();
	}

	private void initView() {
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		// The spinner starts right away and runs until doCallBreakResult or onError stops it.
		animationDrawable.start();
		noInternetView = findViewById(R.id.fragment_course_main_no_internet);
		noInternetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				loadLearnTraceData();
			}
		});

	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("学习痕迹");
		returnBtn = (ImageButton) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.removeAllViews();
				finish();
			}
		});
		searchImgL = findViewById(R.id.courseList_search);
		// INVISIBLE hides the search button but keeps its space in the title bar.
		searchImgL.setVisibility(View.INVISIBLE);

	}

	/**
	 * 加载学习痕迹数据
	 */
	private void loadLearnTraceData() {
		// The URL is built from the page id, the course id and the signed-in user's id; it is
		// built a second time only to be logged.
		H.doGet(Config.getLearnTraceURL(pageId, courseId,
				Dysso.getUid()), cback);
		L.info(Config.getLearnTraceURL(pageId, courseId,
				Dysso.getUid()));
	}
	
	/**
	 * 显示数据加载中
	 */
	private void showLoading() {
		animationDrawable.start();
		animationLoading.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载失败状态
	 * 
	 */
	private void showFailResult() {
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
		noInternetView.setVisibility(View.VISIBLE);
		Toast.makeText(LearningtraceActivity.this, "请求失败，请检查网络后重试",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载成功显示
	 */
	private void showSuccessResult() {
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
		noInternetView.setVisibility(View.GONE);
	}

	/**
	 * HCallback
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		// A null network body is skipped, which leaves the current screen unchanged.
		@Override
		public void onSuccess(CBase call, HResp response, String data)
				throws Exception {

			if (null != data) {
				doCallBreakResult(data);
			}
		}

		@Override
		public void onCache(CBase call, HResp response, String cache)
				throws Exception {
			// Cached bodies go through the same parsing as network bodies, with no null check
			// here.
			doCallBreakResult(cache);
		}

		@Override
		public void onError(CBase call, String cache, Throwable err)
				throws Exception {
			// Only a null cache counts as missing here, so the failure view appears only when
			// there is nothing cached to show.
			if (null == cache) {
				showFailResult();
			}
		}

	};

	/**
	 * 解析学习痕迹数据并加载ViewPager
	 * 
	 * @param text
	 */
	private void doCallBreakResult(String text) {
		// A code of 0 means success. Only the first element of "data" reaches the pager, and an
		// empty array passes "". A missing "data" key or malformed text throws, is logged and shows
		// the failure view.
		// Any other code shows "msg".
		try {
			String data = "";
			JSONObject jsonobject = new JSONObject(text);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				JSONArray jsonArray = jsonobject.getJSONArray("data");
				if (null != jsonArray && jsonArray.length() >= 1) {
					data = jsonArray.getString(0);
				}
				initViewPager(data);
			} else {
				// 错误提示
				ToastUtil.toastShort(jsonobject.getString("msg"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			L.error(e.getMessage());
			showFailResult();
			return;
		}
		// This runs after every successful parse, so the spinner stops once a cached or network
		// body is handled. The no-network view is hidden as well.
		showSuccessResult();
	}

	/**
	 * 加载ViewPager
	 */
	private void initViewPager(String data) {
		// Each parsed result creates a new adapter, so a cache result followed by a network result
		// replaces the pager's content and resets the dots to page 0.
		traceViewPagerAdapter = new LearnTraceViewPagerAdapter(
				getSupportFragmentManager(), data, pageId, courseId);
		viewpager.setFocusable(true);
		viewpager.setFocusableInTouchMode(true);
		viewpager.requestFocus();
		viewpager.setAdapter(traceViewPagerAdapter);
		viewpager.setOnPageChangeListener(this);

		initPoint();
	}

	/**
	 * 初始化小圆点
	 */
	private void initPoint() {
		// The first three children of the dot container must be ImageViews. Each one is enabled,
		// listens for clicks and is tagged with its index so that onClick can read the page number
		// back.
		points = new android.widget.ImageView[3];
		for (int i = 0; i < 3; i++) {
			points[i] = (android.widget.ImageView) pointLinearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}
		currentIndex = 0;
		// The disabled dot marks the current page, and the first page starts out current.
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in initPoint; only the dots are registered with this
		// listener.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 设置页面
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Only positions 0 to 2 are accepted, matching the three dots.
		if (position < 0 || position >= 3) {
			return;
		}
		viewpager.setCurrentItem(position);
	}

	/**
	 * 设置小圆点状态
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// For example, with currentIndex 0 and position 2, dot 2 is disabled, dot 0 is enabled
		// again and currentIndex becomes 2. Selecting the page that is already current returns
		// early.
		if (positon < 0 || positon > 2 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

}
