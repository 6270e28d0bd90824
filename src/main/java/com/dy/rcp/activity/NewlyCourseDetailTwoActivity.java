/*
 * Shows one course's detail screen. Three fragments sit in a CViewPager that stays in step with a
 * RadioGroup of tabs, and a header FrameLayout is dragged up and down by raw touch events caught
 * in dispatchTouchEvent before the pages see them. A connectivity receiver shows or hides the
 * button bars. The service button opens an IM chat behind a loading dialog. onCreate must read the
 * extras and measure the screen, then run initView, init and initListening in that order, because
 * each step uses views or fields that the step before it set.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.bean.CourseNewlyBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CScrollView;
import com.dy.rcp.view.CViewPager;
import com.dy.rcp.view.adapter.NewlyCoursePagerAdapter;
import com.dy.rcp.view.fragment.FragmentNewlyCourseDetail;
import com.dy.rcp.view.fragment.FragmentNewlyCourseOrTestContents;
import com.dy.rcp.view.fragment.FragmentNewlycourseAccess;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the pager, tab and click listener, so every callback reads and writes the
 * same view fields and touch state.
 */
public class NewlyCourseDetailTwoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener{

	public static final int LOAD_REQU = 200;
	public static final int LOAD_PC = 300;
	public static final int LOAD_TEST = 400;
	public static final String NEWLY_COURWSE_TEST_BRO = "newlytestbro";
	private boolean is_load_data = true;
	private RelativeLayout newly_course_head_masking;
	RelativeLayout re_top;
	private RelativeLayout rela_title;
	private LinearLayout layout_titile;
	private RelativeLayout rela_botton;
	CViewPager viewPager;
	@SuppressWarnings("deprecation")
	private org.cny.awf.view.ImageView img_titile_background;
	private TextView course_newly_tv_title;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private ImageView img_back;
	private Button btn_service;
	private RadioButton ra_r2;
	private Button newly_course_buy;
	private TextView score, newly_start_time, newly_course_name, newly_attend_person;
	private ImageView img_start_time;
	public FragmentNewlyCourseOrTestContents contents;
	private FragmentNewlycourseAccess access;
	public FragmentVPComment vpi;
	private List<Fragment> list;
	public NewlyCoursePagerAdapter adapter;
	private CScrollView scrollView;
	RadioGroup rG;
	private boolean is_aikexue;
	private boolean titile_show;
	public FragmentNewlyCourseDetail detail;
	public FragmentManager manager;
	public HashMap<String, ArrayList<CourseIntroduce>> hashMap;
	private LocalBroadcastManager localBroadcastManager;
	private Bundle bundle;
	private int teach_id = -1;
	private int courseId;
	private String courseName;
	public CourseNewlyBean courseNewlyBean;
	FrameLayout flayout;

	/**
	 * The keys "courseName" and "id" must match the ones onCreate reads back; a caller that builds
	 * its own Intent without extras makes the screen toast and finish.
	 */
	public static Intent getIntent(Context ctx, String courseName, int id) {
		Intent intent = new Intent(ctx, NewlyCourseDetailTwoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("courseName", courseName);
		bundle.putInt("id", id);
		intent.putExtras(bundle);
		return intent;
	}

	public CViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * windowheight must be set before initView, which sizes the pager from it, and initView must
	 * come before init, which sets the adapter on the pager that initView looked up.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_newly_detaile);
		bundle = getIntent().getExtras();
		// Finishing here skips init, so the receiver is never registered; onDestroy catches the
		// resulting IllegalArgumentException.
		if (bundle == null) {
			ToastUtil.toastShort("获取课程信息失败");
			finish();
			return;
		}
		courseName = bundle.getString("courseName");
		courseId = bundle.getInt("id");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		windowswidth = metric.widthPixels;
		windowheight = metric.heightPixels;
		initView();
		is_aikexue = Config.isSrrelAikeXue();
		init();
		initListening();
		loadData();
	}

	/**
	 * It checks the active network, not every network as isNetworkAvailable does. When that
	 * network is up it restores the buttons and reloads; otherwise it hides them with false, so
	 * the tabs stay visible.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					showButton();
					netInfo.getTypeName();
					loadData();
				} else {
					hideButton(false);
				}
			}
		}
	};

	public List<Fragment> getList() {
		return list;
	}

	public CourseNewlyBean getCourseNewlyBean() {
		return courseNewlyBean;
	}

	/**
	 * Must run after initView, since every listener is attached to a view that initView found.
	 */
	private void initListening() {
		viewPager.addOnPageChangeListener(this);
		rG.setOnCheckedChangeListener(this);
		newly_course_head_masking.setOnClickListener(this);
		img_titile_background.setOnClickListener(this);
		img_back.setOnClickListener(this);
		newly_course_buy.setOnClickListener(this);
		btn_service.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(myNetReceiver);
		} catch (IllegalArgumentException e) {
			// not registered when the activity finished before init()
		}
	}

	/**
	 * This is the only place the receiver is registered. The order detail, contents, access fixes
	 * pager indexes 0, 1 and 2, which onCheckedChanged, onActivityResult and the touch code all
	 * rely on.
	 */
	private void init() {
		registerReceiver(myNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		list = new ArrayList<Fragment>();
		detail = new FragmentNewlyCourseDetail();
		contents = new FragmentNewlyCourseOrTestContents();
		vpi = new FragmentVPComment();
		access = new FragmentNewlycourseAccess();
		list.add(detail);
		list.add(contents);
		list.add(access);
		adapter = new NewlyCoursePagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
	}

	/**
	 * The casts assume index 1 of list is still the contents fragment; any other request code is
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOAD_TEST) {
			((FragmentNewlyCourseOrTestContents) list.get(1)).upTestData();
		} else if (requestCode == LOAD_PC) {
			((FragmentNewlyCourseOrTestContents) list.get(1)).upPCData();
		}
	}

	public void initView() {
		score = (TextView) findViewById(R.id.newly_collect_number);
		ra_r2 = (RadioButton) findViewById(R.id.newly_course_r2);
		flayout = (FrameLayout) findViewById(R.id.fragment_course);
		viewPager = (CViewPager) findViewById(R.id.viewpager_course);
		// A limit of 3 keeps all three pages alive, so the fragments in list stay attached while
		// the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		rG = (RadioGroup) findViewById(R.id.course_rg);
		re_top = (RelativeLayout) findViewById(R.id.rela_top);
		rela_title = (RelativeLayout) findViewById(R.id.rela_title);
		rela_botton = (RelativeLayout) findViewById(R.id.rela_botton);
		img_titile_background = (org.cny.awf.view.ImageView) findViewById(R.id.course_title_background);
		newly_course_head_masking = (RelativeLayout) findViewById(R.id.newly_course_head_masking);
		course_newly_tv_title = (TextView) findViewById(R.id.course_newly_tv_title);
		newly_course_name = (TextView) findViewById(R.id.newly_course_name);
		newly_attend_person = (TextView) findViewById(R.id.newly_attend_person);
		newly_start_time = (TextView) findViewById(R.id.newly_start_time);
		img_back = (ImageView) findViewById(R.id.img_back);
		newly_course_buy = (Button) findViewById(R.id.newly_course_buy);
		btn_service = (Button) findViewById(R.id.btn_service);
		layout_titile = (LinearLayout) findViewById(R.id.layout_titile);
		img_start_time = (ImageView) findViewById(R.id.img_start_time);
		((RadioButton) rG.getChildAt(0)).setChecked(true);
		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		// The pager fills the screen minus 190dp of header and bars; for example, on a 1920px
		// screen where 190dp comes to 570px, the pager is 1350px tall.
		par.height = windowheight - ScreenUtil.dip2px(this, 190);
		par.width = LinearLayout.LayoutParams.MATCH_PARENT;
		viewPager.setLayoutParams(par);
		if (courseName != null && !"".equals(courseName)) {
			course_newly_tv_title.setText(courseName);
			newly_course_name.setText(courseName);

		}
		// Posted so it runs after the first layout, when the visible display frame can be
		// measured.
		rela_botton.post(new Runnable() {

			@Override
			public void run() {
				setHeight();
			}
		});
	}

	/* 设置报名布局的位置 */
	private void setHeight() {
		Rect rect = new Rect();
		getWindow();
		rela_botton.getWindowVisibleDisplayFrame(rect);
		int viewBottom = rect.top;
		int dp60 = ScreenUtil.dip2px(this, 60);
		ViewGroup.MarginLayoutParams mar = (ViewGroup.MarginLayoutParams) rela_botton.getLayoutParams();
		mar.setMargins(0, windowheight - dp60 - viewBottom, 0, 0);
		rela_botton.setLayoutParams(mar);
	}

	protected void onResume() {
		super.onResume();
	};

	/**
	 * These are raw screen coordinates of the last touch point. They are reset on ACTION_DOWN and
	 * moved forward after each drag step, so every move is measured from the previous event.
	 */
	private int downY, downX;

	/**
	 * Lets a page reset the drag baseline when it takes over a gesture.
	 */
	public void setDownXY(int downX, int downY) {
		this.downX = downX;
		this.downY = downY;
	}

	/**
	 * Every page in list must implement CZ, because the current page is cast to it on each event.
	 * The event is always passed on to super, so the pages still get it after the header has
	 * moved.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = (int) ev.getRawY();
			downX = (int) ev.getRawX();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			CZ frag = (CZ) list.get(viewPager.getCurrentItem());
			if (frag.getIsTouch()) {
				judgeAction((int) ev.getRawY(), (int) ev.getRawX());
			} else {
				// The collapsed offset is minus the title height plus the top bar height; with a
				// 600px title and a 150px bar, the header stops at -450.
				if (!frag.getIsTouch() && (flayout.getY() != -(rela_title.getHeight() - re_top.getHeight()))) {
					judgeAction((int) ev.getRawY(), (int) ev.getRawX());
				}

			}

		}
		// Any event that is not a move gives list scrolling back to the current page, so a blocked
		// list never stays blocked after the finger lifts.
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			CZ frag = (CZ) list.get(viewPager.getCurrentItem());
			frag.setListTouch(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			CZ frag = (CZ) list.get(viewPager.getCurrentItem());
			frag.setListTouch(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean isTop = false;

	/**
	 * Moves the header by the vertical distance since the last event, and hands the gesture to the
	 * pager once it has drifted sideways by more than 30dp.
	 */
	public void judgeAction(int rawY, int rawX) {
		int valueX = Math.abs(rawX - downX);
		if (valueX > ScreenUtil.dip2px(this, 30) && viewPager.getIsTouch()) {
			// The baseline is reset so that the vertical drift during a sideways swipe is not
			// applied to the header later.
			downY = rawY;
			((CZ) list.get(viewPager.getCurrentItem())).setListTouch(false);
			return;
		}

		int value = rawY - downY;
		int absValue = Math.abs(value);
		if (value > 0) {

			// Dragging down opens the header and clamps it at 0; for example, Y = -20 plus a 50px
			// move gives 30, which is clamped to 0.
			int newY = (int) (flayout.getY() + absValue);
			if (newY > 0) {
				newY = 0;
			}
			if (re_top.getVisibility() == View.VISIBLE && isLoadAni) {
				isLoadAni = false;
				Animation ani = null;
				ani = new AlphaAnimation(1f, 0f);
				ani.setDuration(100);
				CAnimation a = new CAnimation(false);
				ani.setAnimationListener(a);
				re_top.startAnimation(ani);
			}

			isTop = false;
			flayout.setY(newY);
		} else if (value < 0) {
			// Dragging up closes the header; list touch stays off until the header reaches the
			// collapsed offset, so the header moves before the list scrolls.
			int newY = (int) (flayout.getY() - absValue);
			int localWackbar[] = new int[2];
			rG.getLocationOnScreen(localWackbar); // 获取radioGroup的坐标
			CZ frag = (CZ) list.get(viewPager.getCurrentItem());
			frag.setListTouch(false);
			
			// At full collapse the list may scroll again, isTop is set, and the top bar fades in.
			if(newY < -(rela_title.getHeight() - re_top.getHeight())){
				newY = -(rela_title.getHeight() - re_top.getHeight());
				frag.setListTouch(true);
				isTop = true;
				if (re_top.getVisibility() != View.VISIBLE&&!isLoadAni) {
					isLoadAni = true;
					Animation ani = null;
					ani = new AlphaAnimation(0f, 1f);
					ani.setDuration(100);
					CAnimation a = new CAnimation(false);
					ani.setAnimationListener(a);
					re_top.startAnimation(ani);
				}
			}
			
			flayout.setY(newY);
		}
		// Moving the baseline forward makes the next move event add only its own distance.
		downY = rawY;
		viewPager.setIsTouch(true);
	}

	/**
	 * True after a fade-in has started at full collapse and false after a fade-out has started, so
	 * each drag event does not restart the same fade.
	 */
	private boolean isLoadAni = false;

	/**
	 * When the fade ends it flips re_top between visible and invisible by its current state, and
	 * clears the animation so the final visibility, not the faded alpha, is what stays on screen.
	 */
	class CAnimation implements Animation.AnimationListener {

		public boolean isShow = false;

		public CAnimation(boolean is) {
			isShow = is;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (re_top.getVisibility() == View.VISIBLE) {
				re_top.setVisibility(View.INVISIBLE);
			} else {
				re_top.setVisibility(View.VISIBLE);
			}

			re_top.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Set in onCreate from the display metrics; initView, setHeight and both button toggles
	 * compute pager height and bar position from windowheight.
	 */
	private int windowheight, windowswidth;

	/**
	 * Each pager fragment implements this interface; the activity switches a page's list touch on
	 * and off through setListTouch and reads it back with getIsTouch to decide who handles a
	 * vertical drag.
	 */
	public interface CZ {
		// 防止出现滑动冲突
		void setListTouch(boolean isTouch);

		boolean getIsTouch();

		public void serLoad();
	}

	@Override
	public void onPageScrollStateChanged(int status) {

	}

	@Override
	public void onPageScrolled(int position, float winGesLock, int arg2) {

	}

	/**
	 * Checking the tab fires onCheckedChanged, which sets the pager to the page it is already on.
	 */
	@Override
	public void onPageSelected(int index) {
		setRadioButtom(index);
	}

	/**
	 * The index parameter is ignored and the checked button id is read instead; any id other than
	 * the three tabs leaves the pager where it is.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioButton, int index) {
		int id = radioButton.getCheckedRadioButtonId();
		if (id == R.id.newly_course_r1) {
			viewPager.setCurrentItem(0);
		} else if (id == R.id.newly_course_r2) {
			viewPager.setCurrentItem(1);
		} else if (id == R.id.newly_course_r3) {
			viewPager.setCurrentItem(2);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The masking can only be hidden while a network is connected; showing it again works
		// offline.
		if (id == R.id.newly_course_head_masking || id == R.id.course_title_background) {
			if (newly_course_head_masking.getVisibility() == View.VISIBLE) {
				if (isNetworkAvailable(this))
					newly_course_head_masking.setVisibility(View.GONE);
			} else {
				newly_course_head_masking.setVisibility(View.VISIBLE);
			}

		} else if (id == R.id.img_back) {
			this.finish();
		} else if (id == R.id.newly_course_buy) {

		} else if (id == R.id.btn_service) {
			jumpIMChat();
		}
	}

	/**
	 * 跳转到IM聊天界面
	 */
	private void jumpIMChat() {
		if(!isNetworkAvailable(this)){
			ToastUtil.toastShort("获取数据失败，请打开网络！");
			return;
		}
		
		if(this.getCourseNewlyBean() == null){
			ToastUtil.toastShort("正在连接.....");
			return;
		}
		
		if(this.getCourseNewlyBean().getUser() == Dysso.getUid()){
			ToastUtil.toastShort("你是创建者");
			return;
		}
		createProgressDialog();
		IM.startChat(NewlyCourseDetailTwoActivity.this, this.getCourseNewlyBean().getUser(),
				new MslChatAtyStarterWithCheckLogin(NewlyCourseDetailTwoActivity.this, false, "green"));
	}
	
	/**
	 * 跳转到IM聊天界面
	 */
	public void jumpIMChat(int userId) {
		if(!isNetworkAvailable(this)){
			ToastUtil.toastShort("获取数据失败，请打开网络！");
			return;
		}
		
		if(this.getCourseNewlyBean() == null){
			ToastUtil.toastShort("正在连接.....");
			return;
		}
		
		if(this.getCourseNewlyBean().getUser() == Dysso.getUid()){
			ToastUtil.toastShort("你是创建者");
			return;
		}
		createProgressDialog();
		IM.startChat(NewlyCourseDetailTwoActivity.this, userId,
				new MslChatAtyStarterWithCheckLogin(NewlyCourseDetailTwoActivity.this, false, "green"));
	}

	@SuppressWarnings("deprecation")
	private void hideButton(boolean isHide) {
		if (isHide) {
			rG.setVisibility(View.GONE);
		}
		newly_course_buy.setVisibility(View.INVISIBLE);
		btn_service.setVisibility(View.INVISIBLE);
		layout_titile.setVisibility(View.GONE);
		newly_course_name.setVisibility(View.GONE);
		rela_botton.setVisibility(View.GONE);
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
				par.height = windowheight - ScreenUtil.dip2px(NewlyCourseDetailTwoActivity.this, 130);
				par.width = LinearLayout.LayoutParams.MATCH_PARENT;
				viewPager.setLayoutParams(par);
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void showButton() {
		rG.setVisibility(View.VISIBLE);
		rela_botton.setVisibility(View.VISIBLE);
		newly_course_buy.setVisibility(View.VISIBLE);
		btn_service.setVisibility(View.VISIBLE);
		layout_titile.setVisibility(View.VISIBLE);
		newly_course_name.setVisibility(View.VISIBLE);
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
				par.height = windowheight - ScreenUtil.dip2px(NewlyCourseDetailTwoActivity.this, 190);
				par.width = LinearLayout.LayoutParams.MATCH_PARENT;
				viewPager.setLayoutParams(par);
			}
		});
	}

	/**
	 * Parses with the default time zone and returns epoch milliseconds, or 0 when the text does
	 * not match the pattern.
	 */
	private long getTimeByDateStr(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long result = 0;
		try {
			Date dt = sdf.parse(time);
			result = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns at once when no network is connected; onCreate and the connectivity receiver both
	 * call it.
	 */
	public void loadData() {
		if (!isNetworkAvailable(this)) {
			return;
		} else {

		}

	}

	/**
	 * The index must be a valid child of rG and that child must be a RadioButton; pager indexes 0
	 * to 2 meet this.
	 */
	private void setRadioButtom(int index) {
		((RadioButton) rG.getChildAt(index)).setChecked(true);

	}

	/**
	 * Flips the top bar directly, with no fade, and leaves isLoadAni unchanged.
	 */
	public void showHideTitile() {
		if (re_top.getVisibility() != View.VISIBLE) {
			re_top.setVisibility(RelativeLayout.VISIBLE);
		} else {
			re_top.setVisibility(RelativeLayout.INVISIBLE);
		}
	}

	/**
	 * 判断当前的网络是否可用.
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;// 当前网络可以访问
					}
				}
			}
		}
		return false;// 当前网络无法访问
	}

	public class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {

		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * Replaced on each createProgressDialog call; only the latest dialog can be dismissed through
	 * it.
	 */
	private LoadingDialog loadingDialog;

	private void createProgressDialog() {
		loadingDialog = new LoadingDialog(this, "加载中，请稍候... ");
		loadingDialog.show();
	}

	private void hideProgressDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * onDone forwards to super only while the dialog is still showing, so a second callback after
	 * dismissal is not forwarded. Code 301 starts an SSO login whose listener does nothing, any
	 * other non-zero code shows a failure toast, and 0 shows no toast.
	 */
	class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

		public MslChatAtyStarterWithCheckLogin(Context ctx) {
			super(ctx);
		}

		public MslChatAtyStarterWithCheckLogin(Context ctx, boolean bSilence, String strTheme) {
			super(ctx, bSilence, strTheme);
		}

		@Override
		public void onDone(int code, Object args) {
			if (loadingDialog.isShowing()) {
				super.onDone(code, args);
				hideProgressDialog();
			}
			// 301: session expired, log in again
			if (code == 301) {
				ToastUtil.toastShort("请重新登录！");
				Dysso sso = Dysso.createInstance(NewlyCourseDetailTwoActivity.this);
				sso.login(NewlyCourseDetailTwoActivity.this, new SSOListener() {
					@Override
					public void onComplete(SSOHTTP data) {
					}

					@Override
					public void onCancel() {
					}
				});
			} else if (code != 0)
				ToastUtil.toastShort("获取用户信息失败");
		}
	}
}
