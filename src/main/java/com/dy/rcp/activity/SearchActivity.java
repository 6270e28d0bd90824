/*
 * Runs an Android course search screen whose start state comes from intent extras: a first-level
 * category, an attributes bean, or plain flags. Two containers take turns on screen: one holds the
 * history or tips fragment, the other the search-detail (results) fragment. A slide-in filter
 * fragment sits in a third container. The title bar switches between a fixed title and a search
 * box, and a text watcher swaps history and tips as the user types. Submitting a search loads
 * results into the detail fragment. Shared flags such as showingFragmentNow, isTipsFragmentEixt,
 * isShowingHistory and hasShowSearchDetail record the current state, and the back-key logic reads
 * them.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.SearchTabBean;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentSearchDetail;
import com.dy.rcp.view.fragment.FragmentSearchHistory;
import com.dy.rcp.view.fragment.FragmentSearchTips;
import com.dy.rcp.view.fragment.FragmentSelectCourse;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.util.TextUtils;

/**
 * The fragments call back into this activity through the implemented interfaces: onClickSlid,
 * onClose, onClickOk, onCheckTab, onClickReset and onLoadRefData.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener,
		FragmentSearchDetail.OnClickSlid, FragmentSelectCourse.OnCloseSlid,
		FragmentSelectCourse.OnClickActionListener {
	private View root;
	private ImageView goBackImage, searchImage, cancleTextImage;
	private TextView mTitle, topTitle;
	private EditText editText;
	/**
	 * The transaction begun in onCreate is committed only by setDefaultFragment; every other
	 * method assigns a fresh transaction here before using it.
	 */
	private FragmentTransaction transaction;
	private FragmentManager fm;
	private FragmentSearchHistory fragmentSearchHistory;
	private FragmentSearchTips fragmentSearchTips;

	/**
	 * Held in a field so that programmatic setText calls can detach it first; otherwise they would
	 * fire the history/tips switching.
	 */
	private TextWatcher editTextWatcher;
	// 当前是不是第一次进入搜索，栈中的fragtment
	private boolean isHistoryFragmentFirstEixt = false;
	// tips fragment 是否进入栈中。
	private boolean isTipsFragmentEixt = false;
	//开始展示的是历史fragment
	boolean isShowingHistory = false;
	// 屏幕宽、高
	private int screenWidth, screenHeight;
	// topTitle和editText的父容器
	private View mSearchET, mHistoryFragment, mSearchDetailFragment, slidFragment;
	private DisplayMetrics dm;
	private WindowManager wm;
	// 简化版的搜索fragment
	public FragmentSelectCourse mSlidFragment;
	/**
	 * Created lazily by the first setSearchDetailFragment call and reused after that. It stays
	 * null until then, so the callbacks check it first.
	 */
	private FragmentSearchDetail fsd;
	// 传入的一级分类
	private Category.CategoryOne co;
	private Category.CategoryNew.Attrs attrsBean;
	private InputMethodManager inputMethodManager;

	private TextView cancleSearch;
	/**
	 * Set true once results have been shown and never cleared here. onBackPressed uses it to
	 * return to results instead of finishing.
	 */
	boolean hasShowSearchDetail;
	private boolean isShowRecentSearch;// 是否显示最近搜过的东西
	private boolean isHideSearchFilter;// 是否隐藏筛选按钮，默认为true
	List<Category.CategoryOne> mCategoryOneList;

	final static String TAG_SEARCH_DETAIL = "search_detail";
	final static String TAG_SEARCH_HISTORY = "search_history";
	final static String TAG_SEARCH_TIPS = "search_tips";

	private String actualCategoryTwoName;
	// 传递的categoryTwo和categoryThree名字
	private String categoryTwoName, categoryThreeName;

	/**
	 * Holds one of the three TAG_ constants, or null before initData picks a start state.
	 */
	String showingFragmentNow;

	/**
	 * Each non-null argument becomes an extra. Omitted extras come back as null in initData, which
	 * then falls through to a later branch. The list must be Serializable at runtime, or the cast
	 * throws ClassCastException.
	 */
	public static Intent getStartIntent(Context context, List<Category.CategoryOne> categoryOneList,
			Category.CategoryOne co, String categoryTwoName, String categoryThreeName) {
		Intent intent = new Intent(context, SearchActivity.class);
		if (categoryOneList != null) {
			intent.putExtra("categoryOneList", (Serializable) categoryOneList);
		}
		if (co != null) {
			intent.putExtra("categoryOne", co);
		}
		if (categoryTwoName != null) {
			intent.putExtra("categoryTwoName", categoryTwoName);
		}

		if (categoryThreeName != null) {
			intent.putExtra("categoryThreeName", categoryThreeName);
		}
		return intent;
	}

	public static Intent getStartIntent(Context context, Category.CategoryOne co, String categoryTwoName,
			String categoryThreeName) {
		return getStartIntent(context, null, co, categoryTwoName, categoryThreeName);
	}

	/**
	 * Starts the attributes mode; initData reads this extra only when no categoryOne extra is
	 * present.
	 */
	public static Intent getStartIntent(Context context, Category.CategoryNew.Attrs attrsBean) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("Attrs", attrsBean);
		return intent;
	}

	/**
	 * Delegates with isShowRecentSearch false, so the screen opens straight onto all-course
	 * results.
	 */
	public static Intent getStartIntent(Context context, boolean isHideSearchFilter) {
		return getStartIntent(context, isHideSearchFilter, false);
	}

	/**
	 * Sets no category or attributes extras, so initData takes its third branch, and
	 * isShowRecentSearch decides between history and results.
	 */
	public static Intent getStartIntent(Context context, boolean isHideSearchFilter, boolean isShowRecentSearch) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("isHideSearchFilter", isHideSearchFilter);
		intent.putExtra("isShowRecentSearch", isShowRecentSearch);
		return intent;
	}

	/**
	 * The transaction is begun before initData because setDefaultFragment commits it. The keyboard
	 * pops up, 500 ms late, only in plain recent-search mode, where history is shown first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_new_search);
		dm = new DisplayMetrics();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		initView();
		initData();
		if (co == null && attrsBean == null && isShowRecentSearch) {
			// 延迟弹出键盘
			Tools.showSoftInputDelay(editText, 500L);
		}

	}

	/**
	 * Binds views and listeners. The theme colour is set in a posted runnable, so it runs on the
	 * UI thread after onCreate's setup pass.
	 */
	private void initView() {
		root = findViewById(R.id.root);
		root.post(new Runnable() {

			@Override
			public void run() {
				root.setBackgroundColor(ThemeUtil.getThemeTitleColor(SearchActivity.this));
			}
		});
		slidFragment = findViewById(R.id.fragmentContent);
		mHistoryFragment = findViewById(R.id.activity_newsearch_framelayout);
		mSearchDetailFragment = findViewById(R.id.search_detail);
		goBackImage = (ImageView) findViewById(R.id.activity_search_back);
		searchImage = (ImageView) findViewById(R.id.activity_search_search);
		cancleTextImage = (ImageView) findViewById(R.id.activity_search_cancel);
		editText = (EditText) findViewById(R.id.activity_search_edittext);
		mTitle = (TextView) findViewById(R.id.tv_title);
		topTitle = (TextView) findViewById(R.id.activity_search_title_tv);
		cancleSearch = (TextView) findViewById(R.id.cancel_search_tv);
		cancleSearch.setOnClickListener(this);
		mSearchET = findViewById(R.id.ll_search);

		showKeyBord();
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search. Returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearchBiz();
				}
				return false;
			}
		});
		editTextWatcher = new EditWatcher();
		searchImage.setOnClickListener(this);
		editText.addTextChangedListener(editTextWatcher);
		cancleTextImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires EditWatcher, which shows history and hides this clear
				// icon.
				editText.getText().clear();
				showKeyBord();
			}
		});

		editText.setOnClickListener(this);
		cancleTextImage.setVisibility(View.GONE);
		goBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		// The single history instance is reused by both setDefaultFragment and
		// showSearchHistoryFragment.
		fragmentSearchHistory = new FragmentSearchHistory();

	}

	/**
	 * Back priority: close an open filter panel first. Then, if the history/tips container is
	 * visible and results exist, switch back to results. Otherwise fall through to onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidFragment != null && mSlidFragment.isOpenSlid()) {
				mSlidFragment.closeSlid();
				return true;
			}
			if (mHistoryFragment.getVisibility() == View.VISIBLE && fsd != null) {
				showSearchResultFragment();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Detaches the watcher so the text change causes no fragment swap. str must be non-null, and
	 * an empty str leaves the clear icon as it was.
	 */
	public void setSearchEditText(String str) {
		editText.removeTextChangedListener(editTextWatcher);
		editText.setText(str);
		if (!str.equals("")) {
			cancleTextImage.setVisibility(View.VISIBLE);
		}
		editText.addTextChangedListener(editTextWatcher);
	}

	/**
	 * Mode priority is categoryOne, then Attrs, then plain. isHideSearchFilter defaults to true
	 * and isShowRecentSearch to false.
	 */
	private void initData() {
		Object categoryOneListObj = getIntent().getSerializableExtra("categoryOneList");
		if (categoryOneListObj != null) {
			mCategoryOneList = (List<Category.CategoryOne>) categoryOneListObj;
		}
		Object attrs = getIntent().getSerializableExtra("Attrs");
		Object categoryOne = getIntent().getSerializableExtra("categoryOne");

		categoryTwoName = getIntent().getStringExtra("categoryTwoName");
		categoryThreeName = getIntent().getStringExtra("categoryThreeName");

		isHideSearchFilter = getIntent().getBooleanExtra("isHideSearchFilter", true);
		isShowRecentSearch = getIntent().getBooleanExtra("isShowRecentSearch", false);

		if (categoryThreeName != null) {
		}

		// Example: with only categoryThreeName "X" passed, both names become "X" before they reach
		// the fragments.
		if (categoryTwoName == null) {
			categoryTwoName = categoryThreeName;
		}

		// The detail fragment is created while co is set, so it takes the category factory. The
		// slide fragment also receives the full list when one was passed.
		if (categoryOne != null && categoryOne instanceof Category.CategoryOne) {
			co = (Category.CategoryOne) categoryOne;
			mTitle.setText(co.getName());
			mTitle.setVisibility(View.GONE);

			// title直接显示一级分类名
			topTitle.setText(co.getName());
			mSearchET.setVisibility(View.VISIBLE);
			setSearchDetailFragment("");
			if (co != null) {
				if(mCategoryOneList != null) {
					mSlidFragment = FragmentSelectCourse.newInstance(mCategoryOneList, co, categoryTwoName, categoryThreeName);
				}else {
					mSlidFragment = FragmentSelectCourse.newInstance(co, categoryTwoName, categoryThreeName);
				}
				setSlidFragment();
			}

			showTopTitle();
		} else if (attrs != null && attrs instanceof Category.CategoryNew.Attrs) {
			attrsBean = (Category.CategoryNew.Attrs) attrs;
			// 名字依次取tags、group、top
			String name = "";
			if (attrsBean.getTags() != null) {
				name = attrsBean.getTags();
			} else if (attrsBean.getGroup() != null) {
				name = attrsBean.getGroup();
			} else {
				name = attrsBean.getTop();
			}
			String topString = attrsBean.getTop();
			// A null or empty top falls back to the all-courses title.
			if (topString == null || topString.equals("")) {
				topTitle.setText("全部课程");
			} else {
				topTitle.setText(topString);
			}
			mTitle.setText(name);
			mTitle.setVisibility(View.GONE);
			mSearchET.setVisibility(View.VISIBLE);
			mSlidFragment = FragmentSelectCourse.newInstance(attrsBean);
			setSlidFragment();
			setSearchDetailFragment("");
			showTopTitle();

		} else {
			// The filter fragment is created without arguments. Without recent-search, results for
			// an empty key load at once; with it, history is shown.
			mSlidFragment = FragmentSelectCourse.newInstance();
			setSlidFragment();
			if (!isShowRecentSearch) {
				topTitle.setText("全部课程");
				showTopTitle();
				setSearchDetailFragment("");
			} else {
				setDefaultFragment();
			}
		}
	}

	/**
	 * Adds a new instance to fragmentContent each time; each initData branch calls this once.
	 */
	private void setSlidFragment() {
		mSlidFragment.setOnCloseSlid(this);
		mSlidFragment.setOnClickActionListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, mSlidFragment)
				.commit();
	}

	/**
	 * Fixed-title state: the search box and cancel are hidden and the search icon is shown.
	 */
	private void showTopTitle() {
		topTitle.setVisibility(View.VISIBLE);
		mSearchET.setVisibility(View.GONE);
		cancleSearch.setVisibility(View.GONE);
		searchImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Search-box state. An empty box also shows history, and the keyboard is requested.
	 */
	private void showTopSearchET() {
		topTitle.setVisibility(View.GONE);
		mSearchET.setVisibility(View.VISIBLE);
		cancleSearch.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.GONE);
		editText.setFocusable(true);
		if (TextUtils.isEmpty(editText.getText().toString())) {
			showSearchHistoryFragment();
		}
		showKeyBord();
	}

	/**
	 * Forwards the chosen filter map to the results fragment; nothing happens before that fragment
	 * exists.
	 */
	@Override
	public void onClickOk(HashMap<String, String> map) {
		if (fsd != null) {
			fsd.setTab(map);
		}
	}

	@Override
	public void onCheckTab(HashMap<String, String> map) {
		if (fsd != null) {
			// The slide fragment's current top-level class is passed along with the map.
			fsd.setTab(mSlidFragment.getTopLevelClass(), map);
		}
	}

	private void setSearchText(HashMap<String, String> map) {
		String s = "";
		if (map != null) {
			Set<String> set = map.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String tab = map.get(iter.next());
				if (iter.hasNext()) {
					s = s + tab + "|";
				} else {
					s = s + tab;
				}
			}
		}
		editText.removeTextChangedListener(editTextWatcher);
		editText.setText(s);
		if (!s.equals("")) {
			cancleTextImage.setVisibility(View.VISIBLE);
		}
		editText.addTextChangedListener(editTextWatcher);
	}

	/**
	 * Replaces co with the slide fragment's top-level class, so later category checks in
	 * doSearchBiz and onBackPressed use the new value.
	 */
	@Override
	public void onClickReset() {
		if (fsd != null) {
			co = mSlidFragment.getTopLevelClass();
			fsd.setCo(co);
			fsd.reset();
		}
	}

	@Override
	public void onClickSlid() {
		if (mSlidFragment != null) {
			mSlidFragment.openSlid();
			slidFragment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadRefData(List<SearchTabBean.DataBean.RefsBean> mRefsBeans) {
	}

	/**
	 * Hides the filter container after the slide fragment reports that it closed.
	 */
	@Override
	public void onClose() {
		slidFragment.setVisibility(View.GONE);
	}
	
	/**
	 * Marks history as the first fragment, so the first switch to tips goes on the back stack.
	 */
	private void setDefaultFragment() {
		transaction.add(R.id.activity_newsearch_framelayout, fragmentSearchHistory, "History");
		isHistoryFragmentFirstEixt = true;
		isTipsFragmentEixt = false;
		transaction.commit();
		hideSearchResultFragment();
		showingFragmentNow = TAG_SEARCH_HISTORY;
	}

	/**
	 * Resets the static key before each new tips instance. Only the first replacement after
	 * setDefaultFragment is added to the back stack, so one system pop can return to history.
	 */
	private void setSearchTipsFragment() {
		transaction = fm.beginTransaction();
		FragmentSearchTips.key = "";
		fragmentSearchTips = new FragmentSearchTips();
		transaction.replace(R.id.activity_newsearch_framelayout, fragmentSearchTips);
		if (isHistoryFragmentFirstEixt) {
			transaction.addToBackStack(null);
			isHistoryFragmentFirstEixt = false;
		}
		isTipsFragmentEixt = true;
		transaction.commit();
		hideSearchResultFragment();
		isShowingHistory = false;
		showingFragmentNow = TAG_SEARCH_TIPS;
	}

	/**
	 * Does nothing when history is already the recorded state, which stops a repeated replace on
	 * each empty-text event.
	 */
	private void showSearchHistoryFragment() {
		if (!TAG_SEARCH_HISTORY.equals(showingFragmentNow)) {
			transaction = fm.beginTransaction();
			transaction.replace(R.id.activity_newsearch_framelayout, fragmentSearchHistory, "History");
			isTipsFragmentEixt = false;
			transaction.commit();
			hideSearchResultFragment();
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			isShowingHistory = true;
			showingFragmentNow = TAG_SEARCH_HISTORY;
			updateTitle(false);
		}
	}

	/**
	 * On the first call the factory is chosen by attrsBean, then co, then the plain flag. Later
	 * calls change the key only for non-null s, so null keeps the previous key. Every call reloads
	 * the course list and hides the keyboard.
	 */
	public void setSearchDetailFragment(String s) {
		if (fsd == null) {
			if (attrsBean != null) {
				fsd = FragmentSearchDetail.getInstance(s, attrsBean);
			} else if (co != null) {
				fsd = FragmentSearchDetail.getInstance(s, co, categoryTwoName, categoryThreeName);
			} else {
				fsd = FragmentSearchDetail.getInstance(s, isHideSearchFilter);
			}
			fsd.setOnClickSlid(this);
			transaction = fm.beginTransaction();
			transaction.replace(R.id.search_detail, fsd);
			transaction.commit();
		} else {
			if (s != null) {
				fsd.setKey(s);
			}
		}
		showSearchResultFragment();
		fsd.getCourseList();
		editText.setFocusable(false);
		Tools.hideSoftKeyboard(SearchActivity.this);
		hasShowSearchDetail = true;
		isShowingHistory = false;
		showingFragmentNow = TAG_SEARCH_DETAIL;
	}

	/**
	 * true shows the name title in place of the search box; false does the reverse.
	 */
	public void updateTitle(boolean isSearchDetail) {
		if (isSearchDetail) {
			mSearchET.setVisibility(View.GONE);
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mSearchET.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * The results container and the history/tips container are shown exclusively, and this method
	 * and hideSearchResultFragment keep that so.
	 */
	private void showSearchResultFragment() {
		mSearchDetailFragment.setVisibility(View.VISIBLE);
		mHistoryFragment.setVisibility(View.GONE);
		isTipsFragmentEixt = false;
		showingFragmentNow = TAG_SEARCH_DETAIL;
	}

	private void hideSearchResultFragment() {
		mSearchDetailFragment.setVisibility(View.GONE);
		mHistoryFragment.setVisibility(View.VISIBLE);
		showingFragmentNow = TAG_SEARCH_HISTORY;
	}

	/**
	 * The first search-icon click, while the title shows, only reveals the box; a second click
	 * searches. Cancel clears the text and searches with an empty key. It then forces the results
	 * view, so results show even when offline.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_search_search) {
			if (topTitle.isShown()) {
				showTopSearchET();
			} else {
				doSearchBiz();
			}
		} else if (id == R.id.activity_search_edittext) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				showSearchHistoryFragment();
			}
			showKeyBord();
		} else if (id == R.id.cancel_search_tv) {
			editText.getText().clear();
			doSearchBiz();
			showTopTitle();
			showSearchResultFragment();
		}
	}

	/**
	 * onTextChanged strips whitespace; each setText inside it re-enters this watcher. Example:
	 * "java " becomes "java" with the cursor at 4, and a lone " " becomes empty.
	 */
	class EditWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				showSearchHistoryFragment();
			} else if (s.length() == 1 && s.toString().equals(" ")) {
				editText.setText("");
			} else {
				String tmp = s.toString();
				if (tmp.endsWith(" ")) {
					tmp = tmp.trim();
					editText.setText(tmp.trim());
					editText.setSelection(tmp.length());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed text that still contains a space, such as "a b", changes nothing. Empty text
			// shows history. The first non-empty text creates tips, and later text updates those
			// same tips, passing the results fragment's current tag when one exists.
			String str = s.toString().trim();
			if (!str.contains(" ")) {
				if (str.equals("")) {
					showSearchHistoryFragment();
					cancleTextImage.setVisibility(View.GONE);
				} else if (!str.equals("") && !isTipsFragmentEixt) {
					setSearchTipsFragment();
					String currentTag = null;
					if(fsd != null) {
						currentTag = fsd.getCurrentTag();
					}
					fragmentSearchTips.shoudleUpdateListView(str, currentTag);
					cancleTextImage.setVisibility(View.VISIBLE);
				} else if (!str.equals("") && isTipsFragmentEixt) {
					String currentTag = null;
					if(fsd != null) {
						currentTag = fsd.getCurrentTag();
					}
					fragmentSearchTips.shoudleUpdateListView(str, currentTag);
					cancleTextImage.setVisibility(View.VISIBLE);
				}

				
			}
		}
	}

	/**
	 * Resets the filter adapter, but only once both the results and slide fragments exist.
	 */
	public void resetSearchKey() {
		if (fsd != null && mSlidFragment != null) {
			mSlidFragment.mAdapter.reset();
		}
	}

	/**
	 * Offline, only a toast is shown and no state changes. In category mode the category result
	 * view is also shown, and any exception from that call is printed and ignored.
	 */
	private void doSearchBiz() {
		if (InternetUtil.hasInternet(SearchActivity.this)) {
			setSearchDetailFragment(editText.getText().toString());
			try {
				if (co != null) {
					fsd.getCourseCategoryView().showCategoryResult();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	}

	private void showKeyBord() {
		// Focus is forced and the keyboard is requested only when the input method is not already
		// active for editText.
		if (!inputMethodManager.isActive(editText)) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * On results with no category, back finishes. With the keyboard hidden, history finishes; if
	 * results were shown before and another view is up, results return with the previous key;
	 * anything else finishes. With the keyboard showing, back always finishes.
	 */
	@Override
	public void onBackPressed() {
		Log.e("onBackPressed", "Tools.isSoftKeyBoardShowing(editText)---" + Tools.isSoftKeyBoardShowing(editText));
		if (TAG_SEARCH_DETAIL.equals(showingFragmentNow) && co == null) {
			finish();
		} else if (!Tools.isSoftKeyBoardShowing(editText)) {
			if(isShowingHistory) {
				finish();
			}else {
				if (hasShowSearchDetail && !TAG_SEARCH_DETAIL.equals(showingFragmentNow)) {
					// setSearchDetailFragment(null) keeps the last key and reloads the list.
					if (editText != null) {
						setSearchDetailFragment(null);
					}
				} else {
					finish();
				}
			}
			
		} else {
			finish();
		}
	}
}
