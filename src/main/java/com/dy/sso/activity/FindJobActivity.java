/*
 * Shows the job-search screen: a top search bar, four filter tabs (sort, location, job, more), a
 * job list fragment and a filter fragment that overlays it. Tapping a tab opens or switches the
 * filter fragment, and `isShowingFragment` tracks whether that fragment is visible. Results come
 * back from the filter through `selectResult`, and from the search page through the `EventSearch`
 * callback. Both paths feed `updateSearchJobList`, which stores the chosen filters, refreshes the
 * tab colours and labels, and reloads the list fragment.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.fragment.FragmentFindJobFilter;
import com.dy.sso.fragment.ResumeCommonFragment;
import com.dy.sso.searchact.EventSearch;
import com.dy.sso.searchact.SearchCommonActivity;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于找工作页面的显示
 *
 */
public class FindJobActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentFindJobFilter.SelectResultListener {
	
	private final static String TAG = "FindJobActivity";

	private ImageView iv_top_back;

	private ImageView iv_top_right;

	private TextView tv_top_title;

	private ImageView iv_top_clear;

	private RelativeLayout rel_top_search;

	private EditText et_search_text;

	private TextView tv_sort_text;
	private TextView tv_location_text;
	private TextView tv_job_text;
	private TextView tv_more_text;

	private ResumeCommonFragment fragment_jobList;

	private FragmentFindJobFilter fragmentFilter;
	
	/**
	 * Starts false to match the filter fragment being added hidden in `initFragment`; each show or
	 * hide of that fragment must update it.
	 */
	private boolean isShowingFragment;

	/**
	 * Only read by `updateSelectTextStatus` to colour the sort tab; an empty value keeps the tab
	 * black.
	 */
	private String sort;
	
	/**
	 * Last keyword returned by the search page, reused when filters change so the keyword stays
	 * applied.
	 */
	private String inputKey;
	
	/**
	 * Filter map serialized to JSON for the list request, or "" when the map is null or empty.
	 */
	private String urlParam_ext;
	/**
	 * Last filter map chosen in the filter fragment; keys "province", "city" and "district" drive
	 * the location tab label.
	 */
	private Map<String, List<String>> extMap;
	private String urlParam_keys;
	
	public static Intent getStartIntent(Activity context){
		Intent intent = new Intent(context,FindJobActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_job);

		initTopBarViews();

		initViews();

		initSearchCallBack();

		bindEvent();
		
		initFragment();
	}

	private void initTopBarViews() {
		iv_top_back = (ImageView) findViewById(R.id.img_back);
		iv_top_right = (ImageView) findViewById(R.id.img_top_right);
		tv_top_title = (TextView) findViewById(R.id.tv_title_text);
		rel_top_search = (RelativeLayout) findViewById(R.id.rel_top_search);
		et_search_text = (EditText) findViewById(R.id.et_top_search_text);
		iv_top_clear = (ImageView) findViewById(R.id.img_top_search_clear);
		LinearLayout title_view = (LinearLayout) findViewById(R.id.include_view_top);
		
		tv_top_title.setText("找工作");
		iv_top_right.setVisibility(View.VISIBLE);
		et_search_text.setHint("搜索职位/公司");
		// Not focusable, so a tap fires `onClick` and opens the separate search page instead of
		// editing here.
		et_search_text.setFocusable(false);
		
		title_view.setBackgroundColor(ThemeUtil.getThemeTitleColor(getApplicationContext()));

		iv_top_back.setOnClickListener(this);
		iv_top_right.setOnClickListener(this);
		iv_top_clear.setOnClickListener(this);
		et_search_text.setOnClickListener(this);
	}

	private void initViews() {
		tv_sort_text = (TextView) findViewById(R.id.tv_find_sort_text);
		tv_location_text = (TextView) findViewById(R.id.tv_find_location_text);
		tv_job_text = (TextView) findViewById(R.id.tv_job_text);
		tv_more_text = (TextView) findViewById(R.id.tv_find_more_text);
	}

	private void initSearchCallBack() {
		// 点击顶部按钮，去搜索页面的方法回调
		EventSearch.getInstance().setCallBack(new EventSearch.SearchActCallAbs() {
			@Override
			public void doSearchAct(String key, ArrayList<String> sType) {
				inputKey = key;
				et_search_text.setText(key);
				
				updateSearchJobList(extMap, urlParam_keys, inputKey, "");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the singleton's callback so it no longer points at this destroyed activity.
		EventSearch.getInstance().setCallBack(null);
		super.onDestroy();
	}

	private void bindEvent() {
		iv_top_back.setOnClickListener(this);
		iv_top_right.setOnClickListener(this);
		iv_top_clear.setOnClickListener(this);
		et_search_text.setOnClickListener(this);
		tv_sort_text.setOnClickListener(this);
		tv_location_text.setOnClickListener(this);
		tv_job_text.setOnClickListener(this);
		tv_more_text.setOnClickListener(this);
	}

	private void initFragment() {
		fragment_jobList = new ResumeCommonFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 3);
		fragment_jobList.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_job_list, fragment_jobList).commit();
		
		fragmentFilter = new FragmentFindJobFilter();
		fragmentFilter.setSelectResultListener(this);
		// The filter fragment is attached hidden, so the first tab tap in `showFragmentFilter` has
		// to show it.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_job_filter, fragmentFilter).hide(fragmentFilter).commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			onBackPressed();

		} else if (id == R.id.img_top_right) {
			goSearchAct(et_search_text.getText().toString().trim());

		} else if (id == R.id.et_top_search_text) {
			goSearchAct(et_search_text.getText().toString().trim());

		} else if (id == R.id.img_top_search_clear) {
			// Opens the search page with a null key, so it starts with no prefilled text.
			goSearchAct(null);
			
		} else if (id == R.id.tv_find_sort_text) {
			showFragmentFilter("sort");
			
		} else if (id == R.id.tv_find_location_text) {
			showFragmentFilter("location");
			
		} else if (id == R.id.tv_job_text) {
			showFragmentFilter("job");
			
		} else if (id == R.id.tv_find_more_text) {
			showFragmentFilter("more");
			
		}
	}

	/**
	 * 跳转至搜索页面
	 * @param curInputKey
	 */
	private void goSearchAct(String curInputKey) {
		// Hides the filter overlay before leaving, so it is closed when the user returns from
		// search.
		FragmentManager fm = fragmentFilter.getFragmentManager();
		fm.beginTransaction().hide(fragmentFilter).commit();
		isShowingFragment = false;
		
		SearchCommonActivity.startIntentActivity(this, curInputKey, TAG, "搜索职位/公司");
	}
	
	/**
	 * Tapping the tab that is already open hides the overlay and drops any pending "more" choice.
	 * Tapping another tab while open only switches the content. Tapping while closed shows the
	 * overlay on that tab. For example: tap "job" to open it, tap "job" again to close it, and
	 * `isShowingFragment` goes true then false.
	 */
	private void showFragmentFilter(String type){
		if(isShowingFragment){
			if(type.equals(fragmentFilter.getCurFilterType())){
				getSupportFragmentManager().beginTransaction().hide(fragmentFilter).commit();
				fragmentFilter.clearLastSelectMore();// 更多，点击其它时，取消选择更多的提交
				isShowingFragment = isShowingFragment ? false : true;//更新标识
			}else{
				fragmentFilter.setShowWhatView(type);
			}
		}else{
			getSupportFragmentManager().beginTransaction().show(fragmentFilter).commit();
			fragmentFilter.setShowWhatView(type);
			isShowingFragment = isShowingFragment ? false : true;//更新标识
		}
		
		// Runs after the visibility flag is updated, so the tapped tab is highlighted only while
		// the overlay stays open.
		updateSelectTextStatus(type);
	}

	/**
	 * 更新顶部选中的文字的颜色状态
	 * @param type
	 */
	@SuppressWarnings("deprecation")
	protected void updateSelectTextStatus(String type) {
		// First colours each tab by whether a filter is set, in theme colour or black; the open
		// tab is highlighted again at the end.
		if(!Tools.isStringNull(sort)){
			tv_sort_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
		}else{
			tv_sort_text.setTextColor(getResources().getColor(R.color.color_black));
		}
		
		if(!Tools.isStringNull(urlParam_keys)){
			tv_job_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
		}else{
			tv_job_text.setTextColor(getResources().getColor(R.color.color_black));
		}
		
		boolean isHasProvince = fragmentFilter.isHaveProvince();// 是否有选择地点
		boolean isHasMore = fragmentFilter.isHaveMoreFilter();// 是否有更多条件筛选
		if(isHasProvince){
			tv_location_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
			
		}else{
			tv_location_text.setTextColor(getResources().getColor(R.color.color_black));
		}
		
		if(extMap != null && extMap.size() != 0){
			List<String> citys = extMap.get("city");
			List<String> district = extMap.get("district");
			List<String> province = extMap.get("province");
			
			if((citys == null || citys.isEmpty())
					&& (district == null || district.isEmpty())
					&& (province == null || province.isEmpty())){
				tv_location_text.setText("地点∨");
			}else{
				// The most specific level wins, and within a list its last entry. For example,
				// {"province":["A"],"city":["B"]} gives "B∨".
				if(district != null && !district.isEmpty()){
					tv_location_text.setText(district.get(district.size() - 1) + "∨");
				}else if(citys != null && !citys.isEmpty()){
					tv_location_text.setText(citys.get(citys.size() - 1) + "∨");
				}else if(province != null && !province.isEmpty()){
					tv_location_text.setText(province.get(province.size() - 1) + "∨");
				}else{
					tv_location_text.setText("地点∨");
				}
			}
		}else{
			tv_location_text.setText("地点∨");
		}
		
		if(isHasMore){
			tv_more_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
		}else{
			tv_more_text.setTextColor(getResources().getColor(R.color.color_black));
		}
		
		// 当前已经显示
		if(isShowingFragment){
			switch (type) {
			case "sort":
				tv_sort_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
				break;
			case "location":
				tv_location_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
				break;
			case "job":
				tv_job_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
				break;
			case "more":
				tv_more_text.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
				break;
			}
		}
	}

	/**
	 * 更新列表数据
	 * @param map
	 * @param keys
	 * @param sort
	 */
	private void updateSearchJobList(Map<String, List<String>> map,String keys,String inputKey, String sort) {
		// Stores the map before the label refresh, because `updateSelectTextStatus` reads `extMap`
		// to build the location text.
		extMap = map;
		if(extMap != null && extMap.size() >= 1){
			urlParam_ext = GsonUtil.toJson(map);
		}else{
			urlParam_ext = "";
		}
		this.urlParam_keys = keys;
		
		// Passes the filter's current tab; because `isShowingFragment` is false after a selection,
		// only the set-filter colours apply.
		updateSelectTextStatus(fragmentFilter.getCurFilterType());
		fragment_jobList.setUpdate_JobList(urlParam_ext,keys,inputKey,1);
	}
	
	/*******************--------------接口回调部分------------*********************************/

	/**
	 * 底层菜单传递过来结果集的回调
	 */
	@Override
	public void selectResult(Map<String, List<String>> map,String keys,String sort) {
		// Hides the overlay and resets the flag before reloading, so tab colours reflect the
		// closed state.
		FragmentManager fm = fragmentFilter.getFragmentManager();
		fm.beginTransaction().hide(fragmentFilter).commit();
		isShowingFragment = false;
		
		updateSearchJobList(map, keys, inputKey, sort);
	}

	/**
	 * 底层菜单取消按钮的回调
	 */
	@Override
	public void cancelSelect(boolean isShouldHideFragment) {
		if(isShouldHideFragment){
			// While open, `showFragmentFilter` with the current tab takes its "same tab" branch,
			// which hides the overlay and clears the pending "more" choice.
			showFragmentFilter(fragmentFilter.getCurFilterType());
		}
	}
	
}
