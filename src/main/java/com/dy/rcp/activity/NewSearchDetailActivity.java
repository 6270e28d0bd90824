/*
 * Shows a paged list of course search results for a key passed in the launching intent. onCreate
 * reads the intent extras and wires the list listeners, then getCourseList installs an empty list
 * and adapter and fetches page 1. Pull-to-refresh resets the page to 1, and load-more advances it.
 * Every request reports to the shared courseListCallBack, which parses the response in dealData
 * and updates courseList, the adapter and the list's gesture flags. currentPage and
 * currentLoadState are shared between the request methods and the callback, which uses them to
 * decide whether to clear or append and which completion to signal.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.pull2refresh.view.Pull2RefreshListView.OnLoadMoreListener;
import com.dy.pull2refresh.view.Pull2RefreshListView.OnRefreshListener;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseListAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewSearchDetailActivity extends BaseActivity implements OnClickListener, OnRefreshListener,OnItemClickListener,OnLoadMoreListener {
	private static Logger L=LoggerFactory.getLogger(NewSearchDetailActivity.class);
	private static final String TAG = "NewSearchDetailActivity";
	private static final int LOAD_DATA_FINISH = 1;
	private static final int REFRESH_DATA_FINISH = 2;
	private TextView notResultTextView;
	private Context context;
	/**
	 * The first load from onCreate never sets this field, so it stays 0 and dealData signals
	 * neither completion for that response.
	 */
	private int currentLoadState;// 0-未加载完成 1-loadmore 2-refresh
	private Pull2RefreshListView courseListView;
	private CourseListAdapter courseAdapter;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	public ArrayList<CourseSearchResult> courseList;
	private LinearLayout topLayout;
	private View noInternetView;
	private android.widget.ImageView returnImg;
	private android.widget.ImageView searchImg;
	private TextView titleText;
	private View oldView;
	private View titleView;
	private String topTitle;
	private String key;
	private String content;
	/**
	 * Defaults to true and is overwritten from the "isKeyword" extra in initView; it is passed
	 * straight to Config.searchDetail on every request.
	 */
	private boolean isKeyword=true;
	/**
	 * Shortest overload: the title is not shown and the key is treated as a keyword.
	 */
	public static Intent getStartIntent(Context context,String key){
		
		return getStartIntent(context, key, false);
	}

	public static Intent getStartIntent(Context context,String key, boolean showTitle){
		
		return getStartIntent(context, key,showTitle,true);
	}
	
	/**
	 * The extra names written here must match the ones initView reads back: "key", "showTitle" and
	 * "isKeyword".
	 */
	public static Intent getStartIntent(Context context,String key, boolean showTitle,boolean isKeyword){
		Intent intent= new Intent(context, NewSearchDetailActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("showTitle", showTitle);
		intent.putExtra("isKeyword", isKeyword);
		return intent;
	}
	@Override
	protected String getTitleId() {
		return "search";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.hideSoftKeyboard(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_list);	
		context = NewSearchDetailActivity.this;
		initView();	
		getCourseList();
	}
	
	private void initView(){
		titleView=findViewById(R.id.title);
		titleText=(TextView) findViewById(R.id.title_text);
		returnImg=(android.widget.ImageView) findViewById(R.id.returnBtn);
		returnImg.setOnClickListener(this);
		noInternetView = findViewById(R.id.activity_course_list_hasinternet);
		
		Intent intent=getIntent();
		topTitle=intent.getStringExtra("key");
		boolean showTitle=intent.getBooleanExtra("showTitle", false);
		isKeyword=intent.getBooleanExtra("isKeyword", true);
		// The fixed label is used when the key is empty or showTitle is false. For example, key
		// "java" with showTitle false still shows the label, not "java".
		if (TextUtils.isEmpty(topTitle)||!showTitle) {
			titleText.setText("搜索结果");
		}else{
			titleText.setText(topTitle);
		}
		searchImg=(android.widget.ImageView) findViewById(R.id.courseList_searchImg);
		searchImg.setVisibility(View.INVISIBLE);
		topLayout = (LinearLayout) findViewById(R.id.activity_course_list_contentlinear);
		loadingImage = (ImageView) findViewById(R.id.activity_course_list_anim_loading);
		// The cast throws ClassCastException unless the loading image's drawable is an
		// AnimationDrawable.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();		
		notResultTextView=(TextView) findViewById(R.id.activity_course_list_no_result);
		courseListView = (Pull2RefreshListView) findViewById(R.id.activity_course_list_pull2refresh);
		// 设置加载更多监听器
		courseListView.setOnLoadListener(this);
		// 设置项目点击监听器
		courseListView.setOnItemClickListener(this);
		// 设置刷新监听器
		courseListView.setOnRefreshListener(this);
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.returnBtn) {
			finish();
		}
	}
	
	// 初始化具体的内容
	public void getCourseList() {
		// Each call replaces courseList and the adapter with fresh instances and re-enables every
		// list gesture. It then requests whatever page currentPage holds, which is 1 when called
		// from onCreate.
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		courseList = new ArrayList<CourseSearchResult>();
		courseAdapter = new CourseListAdapter(context);
		courseAdapter.setKey(topTitle);
		if (courseList != null) {
			courseAdapter.changeCourseList(courseList);
		}
		// 设置适配器
		courseListView.setAdapter(courseAdapter);
		courseListView.setCanLoadMore(true);
		courseListView.setCanRefresh(true);
		courseListView.setAutoLoadMore(true);
		courseListView.setMoveToFirstItemAfterRefresh(true);
		courseListView.setDoRefreshOnUIChanged(true);
		asynLoadCourse();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		// The clicked position is one past its index in courseList, so position 0 is never read as
		// a course; item position maps to courseList.get(position - 1).
		bundle.putString("id", courseList.get(position-1).getId());
	
		bundle.putInt("sliding", 0);
		// equals is called on the course type itself, so a course with a null type throws
		// NullPointerException here.
		if (courseList.get(position-1).getCourseType().equals("10")) {
			Intent courseDetail = new Intent();
			courseDetail.setClass(context, NewlyCourseDetailActivity.class);
			
			courseDetail.putExtras(bundle);
			context.startActivity(courseDetail);
			((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		} else {
			
			Intent qb_detail = new Intent();
			qb_detail.setClass(context, NewlyCourseDetailActivity.class);
			qb_detail.putExtras(bundle);
			context.startActivity(qb_detail);
			((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onLoadMore() {
			loadMoreCourseData();
	}

	@Override
	public void onRefresh() {
		// Load-more is re-enabled first because dealData may have turned it off after a short or
		// empty page.
		courseListView.setCanLoadMore(true);
		reLoadCourse();
	}

	// 请求服务器端数据
	private void asynLoadCourse() {
		// Only the first load shows the loading animation; dealData stops and hides it after every
		// response.
		loadingImage.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		System.out.println("url detail == " + Config.searchDetail(topTitle, currentPage, currentPageize,isKeyword));
		H.doGet(Config.searchDetail(topTitle, currentPage, currentPageize,isKeyword),courseListCallBack);
	}

	/*
	 * 重新加载课程
	 */
	private void reLoadCourse() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes dealData clear courseList before adding, so a refresh replaces
		// the list instead of appending to it.
		this.currentPage = 1;
		currentLoadState = REFRESH_DATA_FINISH;
		System.out.println("url detail == " + Config.searchDetail(topTitle, currentPage,currentPageize,isKeyword));
		H.doGet(Config.searchDetail(topTitle, currentPage, currentPageize,isKeyword),courseListCallBack);
	}

	/*
	 * 加载更多课程
	 */
	private void loadMoreCourseData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// The page is advanced before the request. On failure, onReload steps it back one so the
		// retry asks for the same page again: page 3 fails, goes back to 2, then this method
		// raises it to 3.
		this.currentPage++;
		currentLoadState = LOAD_DATA_FINISH;
		System.out.println("url detail == " + Config.searchDetail(topTitle, currentPage,currentPageize,isKeyword));
		H.doGet(Config.searchDetail(topTitle, currentPage,currentPageize,isKeyword),courseListCallBack);
	}

	// 当前页
	private int currentPage = 1;
	// 每页课程数量
	private final int currentPageize = 10;
	/**
	 * Fixed at 100 and only compared against the list size in onError to turn off load-more.
	 */
	private int courseTotal=100;

	/**
	 * onSuccess and onCache both feed dealData, so cached and network data go through the same
	 * parsing and UI updates.
	 */
	protected HCacheCallback courseListCallBack = new HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if (data != null) {
				dealData(data);
			}
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			// Cached data is applied only to page 1, so a cached copy of a later page is never
			// appended to the list.
			if (currentPage == 1) {
				dealData(cache);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// The pending gesture must be completed before the content is swapped for the
			// no-internet view, or the list's refresh or load-more indicator stays active.
			if (currentLoadState == LOAD_DATA_FINISH) {
				courseListView.onLoadMoreComplete();
			}
			if (currentLoadState == REFRESH_DATA_FINISH) {
				courseListView.onRefreshComplete();
			}
			if (courseList.size() == courseTotal) {
				courseListView.setCanLoadMore(false);

			}
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			// The reload listener runs later, when the user asks to retry from noInternetView. It
			// reads currentLoadState and currentPage at that moment, not the values from when the
			// error happened.
			NetTools.createInstance().onReload(new NetRecoverListener() {
				
				@Override
				public void onReload() {
					
					L.info("onReload"+currentPage);
					
					if (InternetUtil.hasInternet(NewSearchDetailActivity.this)) {
						
						if (currentLoadState == LOAD_DATA_FINISH) {
							if(currentPage!=1)
							currentPage=currentPage-1;
							
							loadMoreCourseData();
						} else if (currentLoadState == REFRESH_DATA_FINISH) {
							reLoadCourse();
						} else {
							reLoadCourse();
						}
					}else {

						ToastUtil.toastShort("当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		// Expects JSON shaped like {code, data:{list}, msg}. The list is read only when code is 0.
		// On any other code allCourseArray stays null, yet page 1 is still cleared. A
		// JSONException is logged and the UI updates below still run.
		public void dealData(String data) {
			L.info("data",data);
			Gson allCourseGson = new Gson();
			JSONObject allCourseObject;
			ArrayList<CourseSearchResult> allCourseArray = null;
			if (data != null) {
				try {
					allCourseObject = new JSONObject(data);
					if ((Integer) allCourseObject.get("code") == 0) {
						JSONObject dataObject = new JSONObject(
								allCourseObject.get("data").toString());
						if (!dataObject.equals(null)) {
							allCourseArray = allCourseGson
									.fromJson(dataObject.getJSONArray("list")
											.toString(),
											new TypeToken<ArrayList<CourseSearchResult>>() {
											}.getType());
							L.info("allCourseArray",allCourseArray.toArray());
						} else {
							ToastUtil
									.toastShort(allCourseObject.get("msg")
											.toString());
						}
					}
					// Clearing only on page 1 is what makes refresh and the first load replace the
					// list while later pages append to it.
					if (currentPage == 1) {
						courseList.clear();
					}
					if (allCourseArray != null) {
						courseList.addAll(allCourseArray);
					}
					// With 0 or 1 results every pull gesture is turned off, and an empty list also
					// shows the no-result text.
					if (courseList.size() < 2) {
						courseListView.setCanLoadMore(false);
						courseListView.setCanRefresh(false);
						courseListView.setAutoLoadMore(false);
						courseListView.setMoveToFirstItemAfterRefresh(false);
						courseListView.setDoRefreshOnUIChanged(false);
						if (courseList.size() == 0) {
							notResultTextView.setVisibility(View.VISIBLE);
						} 
						
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					L.warn("CourseAllListActivity.courseListCallBack.dealData 解析课程列表数据出错  ",e);
				}
			
			}

			if (courseList != null) {
				courseAdapter.setKey(topTitle);
				courseAdapter.changeCourseList(courseList);
			}

			courseAdapter.notifyDataSetChanged();
			// Load-more stays available only when this response returned at least a full page of
			// 10. For example, 7 items on page 2 disable it, as does any failed or non-zero-code
			// response.
			if (allCourseArray != null && allCourseArray.size() >= 10) {
				courseListView.setCanLoadMore(true);
			} else {
				courseListView.setCanLoadMore(false);
			}
			// Which completion is signalled depends on the request that set currentLoadState; the
			// first load, in state 0, signals neither.
			if (currentLoadState == LOAD_DATA_FINISH) {
				courseListView.onLoadMoreComplete();
			}
			if (currentLoadState == REFRESH_DATA_FINISH) {
				courseListView.onRefreshComplete();
			}
			// The animation is stopped on every response, including cache hits and responses that
			// failed to parse.
			loadingAnimation.stop();

			loadingImage.setVisibility(View.GONE);

		}
	};

	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
}
