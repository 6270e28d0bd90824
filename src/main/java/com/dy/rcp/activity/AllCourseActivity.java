/*
 * Shows every course grouped under section headings, loaded from the server and parsed with Gson.
 * onCreate sets up the window, and initView then shows the loading animation, sends the GET
 * request and registers a reload handler on the no-network view. One cache-aware callback handles
 * the result: a cached or fresh JSON body fills the list, and an error with no cache shows the
 * no-network view. The parsed JSON is flattened into a list of headings and a matching list of
 * name/picture maps, which the adapter receives together.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Content;
import com.dy.rcp.bean.CourseBean;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AllCourseListViewAdapter;
import com.dy.rcp.view.fragment.FragmentMainNewAty;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllCourseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The logger is registered under FragmentMainNewAty's class, so this activity's debug output
	 * appears under that logger name.
	 */
	protected static final Logger	LOGGER	= LoggerFactory.getLogger(FragmentMainNewAty.class);

	private ListView				listView;
	private AnimationDrawable		animationDrawable;
	private ImageView				animationLoading;
	private View					noInternetView;
	private LoadingDialog			loadingDialog;

	private TextView				tittleBarText;
	private ImageView				backImageView;
	private AllCourseListViewAdapter allCourseListViewAdapter;
	/**
	 * Index i of titleList is the heading for contentList.get(i); both lists are replaced with new
	 * instances on every load.
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String,String>>> contentList = new ArrayList<ArrayList<Map<String,String>>>();
	private ImageView searchImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and setFeatureInt must
		// be called after it, which fixes the order of these three calls.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.all_course_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		initView();
		setListener();
	}
	
	private void setListener() {
		backImageView.setOnClickListener(this);
	}

	private void initView() {
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		noInternetView = findViewById(R.id.fragment_course_main_no_internet);
		listView = (ListView) findViewById(R.id.all_course_activity_listView);
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("全部课程");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		loadingDialog = new LoadingDialog(this, "数据加载中，请稍等...");
		allCourseListViewAdapter = new AllCourseListViewAdapter(this);
		
		searchImg = (ImageView) findViewById(R.id.searchImg);
		searchImg.setVisibility(View.VISIBLE);
		// Both the search icon and the layout around it open SearchActivity, each through its own
		// listener instance.
		findViewById(R.id.searchImg_layout).setOnClickListener(new Searchclicnlistener());
		searchImg.setOnClickListener(new Searchclicnlistener());
		
		// The list stays hidden behind the spinner until one of the callback methods runs.
		showLoading(true);
		getAllCourseFromHttp();
		// On reload the request is sent again only when InternetUtil reports a connection;
		// otherwise the user just gets a short toast.
		NetTools.createInstance().onReload(new NetRecoverListener() {
			@Override
			public void onReload() {
				if(InternetUtil.hasInternet()){
					showLoading(true);
					getAllCourseFromHttp();
				}else{
					ToastUtil.toastShort("当前网络不可用，请检查");
				}
			}
		} , noInternetView);
	}
	
	/**
	 * Either branch hides the no-network view first; true shows the running spinner and hides the
	 * list, and false does the reverse.
	 */
	private void showLoading(boolean isShow) {
		noInternetView.setVisibility(View.GONE);
		if (isShow) {
			animationLoading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			listView.setVisibility(View.GONE);
		} else {
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	public void getAllCourseFromHttp() {
		H.doGet(Config.getAllCourseURL(), allCourseCallBack);
	}

	/**
	 * Cached and network bodies both go through loadDataAndSetAdapter. onError shows the failure
	 * state only when the cache is null or empty, so a list already filled from cache stays
	 * visible after a network error.
	 */
	protected HCallback.HCacheCallback	allCourseCallBack	= new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase call, String cache, Throwable err) throws Exception {
			if (null == cache || cache.equals("")) {
				showLoading(false);
				noInternetView.setVisibility(View.VISIBLE);
				Toast.makeText(AllCourseActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCache(CBase call, HResp response, String cache) throws Exception {
			loadDataAndSetAdapter(cache);
			showLoading(false);
		}

		@Override
		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			LOGGER.debug("allCourseCallBack onSuccess");
			LOGGER.debug("all course data : {}", data);
			// A null network body is ignored, so the screen keeps whatever state the cache path
			// left it in.
			if (null != data) {
				loadDataAndSetAdapter(data);
				showLoading(false);
			}
		}
	};
	
	/**
	 * The lists are rebuilt from scratch, so a cache delivery followed by a network delivery does
	 * not duplicate rows. For example, two content entries whose first holds three subjects give
	 * titleList size 2, and contentList.get(0) holds three maps, each with the keys "name" and
	 * "pic". A parse failure throws out to the calling callback method.
	 */
	private void loadDataAndSetAdapter(String data) {
		titleList = new ArrayList<String>();
		contentList = new ArrayList<ArrayList<Map<String,String>>>();
		Gson gson=new Gson();
		Log.i("AAAAA", data);
		CourseBean courseBean = gson.fromJson(data, CourseBean.class);
		Content[] content = courseBean.getContent();
		for(int i=0;i<content.length;i++){
			titleList.add(content[i].getTop_title());
			Subjects[] subjects =  content[i].getSubjects();
			ArrayList<Map<String, String>> conList = new ArrayList<Map<String,String>>();
			for(int j=0;j<subjects.length;j++){
				Map<String,String> map = new HashMap<String,String>();
				map.put("name",subjects[j].getName());
				map.put("pic",subjects[j].getPic());
				conList.add(map);
			}
			contentList.add(conList);
		}
		// The adapter gets the new lists and is set on the ListView again after every load.
		allCourseListViewAdapter.refreshData(titleList, contentList);
		listView.setAdapter(allCourseListViewAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any other id is ignored.
		if (v.getId() == R.id.backImg) {
			finish();
		}
	}
	class Searchclicnlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent in=new Intent(AllCourseActivity.this, SearchActivity.class);
			startActivity(in);
		}
		
	}

	@Override
	protected String getTitleId() {
		return "search";
	}
}
