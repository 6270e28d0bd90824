/*
 * A filter bar with two drop-down panels: a three-level category picker built from three ListViews
 * and a sort picker with four fixed options. init() must run after the child views exist, because
 * it finds them by id; it wires the clicks, builds the adapters and starts a cached HTTP request
 * for the category tree. The JSON reply is parsed with Gson, an "全部" entry is put first, and
 * default choices are replayed by calling the lists' item click listeners directly with a null
 * view. Only clicks with a real view save positions, close the panel and notify the
 * OnCategorySelectedListener. The saved positions are replayed each time the category panel opens.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.Category.CategoryBasic;
import com.dy.rcp.bean.Category.CategoryOne;
import com.dy.rcp.bean.Category.CategoryOne.CategoryTwo;
import com.dy.rcp.bean.Category.CategoryOne.CategoryTwo.CategoryThree;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.CourseCategoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles its own clicks on the two title rows, their shadow backgrounds and the loading label.
 */
public class CourseCategoryView extends RelativeLayout implements OnClickListener {
	
	protected final static Logger L = LoggerFactory.getLogger(CourseCategoryView.class);
	
	public CourseCategoryView(Context context) {
		super(context);
	}
	
	public CourseCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CourseCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	TextView mTitleCategory;
	
	TextView mTitleSort;
	
	TextView mLoadingResult;
	
	View mArrowCategory;
	
	View mArrowSort;
	
	View mCategoryLayout;
	
	View mCategoryDetail;
	
	View mSortDetail;
	
	ListView mListViewCategory1;
	
	ListView mListViewCategory2;
	
	ListView mListViewCategory3;
	
	ListView mListViewSort;
	
	boolean mIsCategoryOpen;
	
	boolean mIsSortOpen;
	
	/**
	 * Last committed row per level, with -1 meaning no row at that level;
	 * setDefaultCategoryPosition replays them when the panel opens.
	 */
	private int mPosition1, mPosition2, mPosition3;
	
	/**
	 * Committed category title. toggleCategoryTitle writes it back, so a name shown while browsing
	 * is dropped when the panel is closed without a choice.
	 */
	private String mCategoryTitleStr;
	
	/**
	 * Names form a path: element 0 is matched against level one, element 1 against level two, and
	 * the last element is the initial title.
	 */
	private String[] mDefaultCategoryTags;                 // 默认选中的分类
	
	/**
	 * initCategoryDetail needs the ListViews found above, and it also starts the network request,
	 * so the views must be bound first.
	 */
	public void init() {
		mTitleCategory = (TextView) findViewById(R.id.tv_title_category);
		mTitleSort = (TextView) findViewById(R.id.tv_title_sort);
		mLoadingResult = (TextView) findViewById(R.id.tv_loading_result);
		mArrowCategory = (View) findViewById(R.id.btn_arrow_left);
		mArrowSort = (View) findViewById(R.id.btn_arrow_right);
		mListViewCategory1 = (ListView) findViewById(R.id.list_view_category_1);
		mListViewCategory2 = (ListView) findViewById(R.id.list_view_category_2);
		mListViewCategory3 = (ListView) findViewById(R.id.list_view_category_3);
		mListViewSort = (ListView) findViewById(R.id.list_view_sort);
		mCategoryDetail = (View) findViewById(R.id.rl_category_detail);
		mSortDetail = (View) findViewById(R.id.rl_sort_detail);
		mCategoryLayout = (View) findViewById(R.id.ll_category_detail);
		mLoadingResult.setOnClickListener(this);
		findViewById(R.id.rl_title_category).setOnClickListener(this);
		findViewById(R.id.rl_title_sort).setOnClickListener(this);
		findViewById(R.id.bg_shadow).setOnClickListener(this);
		findViewById(R.id.bg_shadow_2).setOnClickListener(this);
		initCategoryDetail();
		initSortDetail();
		initDefaultData();
	}
	
	/**
	 * Example: tags {"A","B"} show "B" as the title. With no tags only the stored title string is
	 * set, and the on-screen text stays as it is.
	 */
	private void initDefaultData() {
		if(getDefaultCategoryTags() != null) {
			String [] strs = getDefaultCategoryTags();
			String str = strs[strs.length-1];
			mTitleCategory.setText(str);
			mCategoryTitleStr = str;
		} else {
			mCategoryTitleStr = "全部课程";
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.rl_title_category || id == R.id.bg_shadow) {
			toggleCategoryTitle();
		} else if(id == R.id.rl_title_sort || id == R.id.bg_shadow_2) {
			toggleSortTitle();
		} else if(id == R.id.tv_loading_result) {
			// The request is resent only when the label shows the failure text, so a tap while
			// loading does nothing.
			if(STATUS_FAIL.equals(mLoadingResult.getText().toString())) {
				getCategory();
			}
		}
	}
	
	public void initCategoryDetail() {
		mCategoryAdapter1 = new CourseCategoryAdapter(getContext(), new ArrayList<CategoryBasic>(), mListViewCategory1, 1);
		mCategoryAdapter2 = new CourseCategoryAdapter(getContext(), new ArrayList<CategoryBasic>(), mListViewCategory2);
		mCategoryAdapter3 = new CourseCategoryAdapter(getContext(), new ArrayList<CategoryBasic>(), mListViewCategory3);
		mListViewCategory1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListViewCategory2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListViewCategory3.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListViewCategory1.setAdapter(mCategoryAdapter1);
		mListViewCategory2.setAdapter(mCategoryAdapter2);
		mListViewCategory3.setAdapter(mCategoryAdapter3);
		initListViewCategoryItemClick();
		// Loading state is shown at once, and the adapters exist before any response can arrive.
		getCategory();
	}
	
	/**
	 * Only real user clicks (non-null view) change the title, so it follows the row being browsed.
	 */
	private void updateCategory(View v, CategoryBasic cb) {
		if(v != null) {
			mTitleCategory.setText(getCategoryName(cb));
		}
	}
	
	private void initListViewCategoryItemClick() {
		mListViewCategory1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCategoryAdapter1.notifyDataSetChanged();
				CategoryOne co = (CategoryOne) mCategoryAdapter1.getItem(position);
				List<CategoryTwo> cts = co.getTags();
				// A level-one entry with no children is a leaf, so picking it commits the choice
				// at once.
				if(cts == null || cts.isEmpty()) {
					mCategoryAdapter2.refresh(null);
					invokeCategorySelectedListener(view, co);
				} else {
					// Insertion is skipped when the first child is already named "全部", so a list
					// that already starts with it never gets a second one.
					if(!getAllCategoryName().equals(cts.get(0).getName())) {
						CategoryTwo ct = new CategoryTwo();
						ct.setName(getAllCategoryName());
						ct.setParent(co.getName());
						cts.add(0, ct);
					}
					mCategoryAdapter2.refresh(Category.convertToCategoryBasic(cts));
				}
				// Selects the first level-two row with a null view. This cascades into level three
				// without committing anything; with no level-two rows, level three is cleared
				// instead.
				if(mCategoryAdapter2.getCount() > 0) {
					performItemClick(mListViewCategory2, null, 0, 0);
				} else {
					mCategoryAdapter3.refresh(null);
				}
				updateCategory(view, co);
			}
		});
		mListViewCategory2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCategoryAdapter2.notifyDataSetChanged();
				CategoryTwo ct = (CategoryTwo) mCategoryAdapter2.getItem(position);
				List<CategoryThree> cths = ct.getTags();
				// A level-two entry with no children commits the choice, as at level one.
				if(cths == null || cths.isEmpty()) {
					mCategoryAdapter3.refresh(null);
					invokeCategorySelectedListener(view, ct);
				} else {
					if(!getAllCategoryName().equals(cths.get(0).getName())) {
						CategoryThree cth = new CategoryThree();
						cth.setName(getAllCategoryName());
						cth.setParent(ct.getName());
						cths.add(0, cth);
					}
					mCategoryAdapter3.refresh(Category.convertToCategoryBasic(cths));
					performItemClick(mListViewCategory3, null, -1, 0);
				}
				// A level three holding only the "全部" entry (count 1), or nothing, is emptied so
				// no lone entry is shown.
				if(mCategoryAdapter3.getCount() <= 1) {
					mCategoryAdapter3.refresh(null);
				}
				updateCategory(view, ct);
			}
		});
		mListViewCategory3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCategoryAdapter3.notifyDataSetChanged();
				CategoryThree cth = (CategoryThree) mCategoryAdapter3.getItem(position);
				invokeCategorySelectedListener(view, cth);
				updateCategory(view, cth);
			}
		});
	}
	
	/**
	 * A null view marks a programmatic replay, which must neither save positions nor notify.
	 * Without a listener, positions are still saved but the panel stays open and the title is not
	 * committed.
	 */
	public void invokeCategorySelectedListener(View v, CategoryBasic cb) {
		if(v != null) {
			saveLastSelectPosition(cb);
			if(mOnCategorySelectedListener != null && cb != null) {
				String name = getCategoryName(cb);
				toggleCategoryTitle();
				mOnCategorySelectedListener.onCategorySelected(categoryFilter(name));
				mTitleCategory.setText(name);
				mCategoryTitleStr = name;
			}
		}
	}
	
	/**
	 * The top-level "全部课程" entry is reported to the listener as "all"; every other name passes
	 * through unchanged.
	 */
	public String categoryFilter(String name) {
		return "全部课程".equals(name) ? "all" : name;
	}
	
	/**
	 * Positions come from the lists' checked state, which ListView updates before calling the
	 * listener on a real click. Example: a CategoryTwo picked at level-one row 2, level-two row 0
	 * saves (2, 0, -1).
	 */
	private void saveLastSelectPosition(CategoryBasic cb) {
		if(cb == null) {
			mPosition1 = mPosition2 = mPosition3 = -1;
		} else if(cb instanceof CategoryOne) {
			mPosition1 = mListViewCategory1.getCheckedItemPosition();
			mPosition2 = mPosition3 = -1;
		} else if(cb instanceof CategoryTwo) {
			mPosition1 = mListViewCategory1.getCheckedItemPosition();
			mPosition2 = mListViewCategory2.getCheckedItemPosition();
			mPosition3 = -1;
		} else if(cb instanceof CategoryThree) {
			mPosition1 = mListViewCategory1.getCheckedItemPosition();
			mPosition2 = mListViewCategory2.getCheckedItemPosition();
			mPosition3 = mListViewCategory3.getCheckedItemPosition();
		}
	}
	
	private void saveLastSelectPosition(int position1, int position2, int position3) {
		mPosition1 = position1;
		mPosition2 = position2;
		mPosition3 = position3;
	}
	
	/**
	 * A "全部" entry is shown by its parent's name. Example: "全部" under level-one "X" gives "X", and
	 * the top-level "全部" gives its parent "全部课程".
	 */
	private String getCategoryName(CategoryBasic cb) {
		String str;
		if(getAllCategoryName().equals(cb.getName())) {
			str = cb.getParent();
		} else {
			str = cb.getName();
		}
		return str;
	}
	
	/**
	 * onClick compares the label text with STATUS_FAIL to decide whether a tap retries, so the
	 * failure text doubles as the state flag.
	 */
	final public String STATUS_LOADING = "加载中...", STATUS_FAIL = "加载失败, 请点击重试";
	
	public void setCategoryLoading() {
		mLoadingResult.setText(STATUS_LOADING);
		mLoadingResult.setVisibility(View.VISIBLE);
		mCategoryLayout.setVisibility(View.GONE);
	}
	
	public void setCategoryLoadFail() {
		mLoadingResult.setText(STATUS_FAIL);
		mLoadingResult.setVisibility(View.VISIBLE);
		mCategoryLayout.setVisibility(View.GONE);
	}
	
	public void setCategoryLoadSuccess() {
		mLoadingResult.setVisibility(View.GONE);
		mCategoryLayout.setVisibility(View.VISIBLE);
	}
	
	CourseCategoryAdapter mCategoryAdapter1, mCategoryAdapter2, mCategoryAdapter3;

	public void initSortDetail() {
		List<String> data = new ArrayList<String>();
		data.add("综合排序");
		data.add("人气排序");
		data.add("最近开课");
		data.add("最新发布");
		// Rows are colored by the list's checked position: green for the checked row, grey
		// otherwise.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_course_category_sort, R.id.tv_sort, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(R.id.tv_sort);
				if(mListViewSort.getCheckedItemPosition() == position) {
					text.setTextColor(getResources().getColor(R.color.font_green));
				} else {
					text.setTextColor(getResources().getColor(R.color.font_grey));
				}
				return view;
			}
		};
		mListViewSort.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListViewSort.setAdapter(adapter);
		mListViewSort.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Redrawing reruns getView, so the colors follow the new checked row.
				adapter.notifyDataSetChanged();
				String sort = (String) mListViewSort.getAdapter().getItem(position);
				mTitleSort.setText(sort);
				// The default selection at load passes a null view: it sets the title but neither
				// closes the panel nor notifies.
				if(view != null) {
					toggleSortTitle();
					if(mOnCategorySelectedListener != null) {
						mOnCategorySelectedListener.onSortSelected(sort);
						mTitleSort.setText(sort);
					}
				}
			}
		});
	}
	
	/**
	 * Replies go to handleCategoryData, whether cached or fresh.
	 */
	protected HCacheCallback allCourseCallBack = new HCacheCallback() {
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// On an error with a non-empty cache, the list is shown rather than the failure state;
			// only a null or empty cache toasts and shows the retry label.
			if(cache != null && !cache.equals("")) {
				setCategoryLoadSuccess();
			} else {
				CToastUtil.toastShort(getContext(), "请检查网络后重试");
				setCategoryLoadFail();
			}
		}
		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			setCategoryLoadSuccess();
			handleCategoryData(cache);
		}
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			setCategoryLoadSuccess();
			handleCategoryData(data);
		}
	};
	
	/**
	 * Marks loading before the request so the retry label cannot be tapped again mid-request.
	 */
	private void getCategory() {
		setCategoryLoading();
		H.doGet(Config.getAllCourseURL(), allCourseCallBack);
		L.debug("课程分类请求Url : {}", Config.getAllCourseURL());
	}
	
	Category mCategory;
	
	/**
	 * Success needs code 0, a data.m_classifi string that Gson parses, and a non-empty top-level
	 * tag list. A failed parse shows failure only when no tree was loaded before, so a bad fresh
	 * reply after a good cache keeps the cached tree.
	 */
	public void handleCategoryData(String data) {
		boolean isSuccess = false;
		Category category = null;
		try {
			JSONObject root = new JSONObject(data);
			int code = root.getInt("code");
			if(code == 0) {
				String s = root.getJSONObject("data").getString("m_classifi");
				Gson gson = new Gson();
				category = gson.fromJson(s, Category.class);
				if(category != null && category.getTags() != null && !category.getTags().isEmpty()) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isSuccess) {
			refreshCategory(category);
		} else if(mCategory == null) {
			setCategoryLoadFail();
		}
	}
	
	public String getAllCategoryName() {
		return "全部";
	}
	
	List<CategoryOne> mCategoryOnes;
	
	/**
	 * The "全部" entry is put into the Category's own list, so indexes from mCategory.getTags()
	 * match the rows of list one; getDefaultCategoryOnePosition relies on this.
	 */
	public void refreshCategory(Category category) {
		List<CategoryOne> categoryOnes = category.getTags();
		CategoryOne co = new CategoryOne();
		co.setName(getAllCategoryName());
		co.setParent("全部课程");
		categoryOnes.add(0, co);
		mCategoryOnes = categoryOnes;
		mCategory = category;
		mCategoryAdapter1.refresh(Category.convertToCategoryBasic(categoryOnes));
		selectDefaultCategory();
		selectDefaultSort();
	}
	
	/**
	 * With no default, or a default name not found, row 0 ("全部") is chosen and (0, -1, -1) saved.
	 * Otherwise the level-one row is replayed, then the level-two row if it is found.
	 */
	private void selectDefaultCategory() {
		int position1 = getDefaultCategoryOnePosition();
		if(position1 == -1 && mCategoryAdapter1.getCount() > 0) {
			performItemClick(mListViewCategory1, null, 0, 0);
			saveLastSelectPosition(0, -1, -1);
		} else {
			performItemClick(mListViewCategory1, null, position1, 0);
			int position2 = getDefaultCategoryTwoPosition();
			if(position2 != -1) {
				performItemClick(mListViewCategory2, null, position2, 0);
			}
			saveLastSelectPosition(position1, position2, -1);
		}
	}
	
	/**
	 * Row 0 of the sort list ("综合排序") is the default; the null view keeps it from notifying.
	 */
	private void selectDefaultSort() {
		performItemClick(mListViewSort, null, 0, 0);
	}
	
	/**
	 * Calls the listener before marking the row checked, so inside the listener
	 * getCheckedItemPosition still holds the old row. This is why saveLastSelectPosition runs only
	 * for real clicks.
	 */
	private void performItemClick(ListView lv, View view, int position, int id) {
		if(lv.getOnItemClickListener() != null) {
			lv.getOnItemClickListener().onItemClick(lv, view, position, id);
			lv.setItemChecked(position, true);
		}
	}
	
	public boolean isCategoryOrSortOpen() {
		return mIsCategoryOpen || mIsSortOpen;
	}
	
	/**
	 * Closes whichever panel is open, checking category first; when neither is open it does
	 * nothing.
	 */
	public void toggleCategoryOrSort() {
		if(mIsCategoryOpen) {
			toggleCategoryTitle();
		} else if(mIsSortOpen) {
			toggleSortTitle();
		}
	}
	
	/**
	 * Opening one panel closes the other, so at most one is visible.
	 */
	public void toggleCategoryTitle() {
		if(mCategoryTitleStr != null) {
			mTitleCategory.setText(mCategoryTitleStr);
		}
		setTitleSelect(!mIsCategoryOpen, true);
		if(mIsSortOpen) {
			setTitleSelect(false, false);
		}
	}
	
	public void toggleSortTitle() {
		setTitleSelect(!mIsSortOpen, false);
		if(mIsCategoryOpen) {
			setTitleSelect(false, true);
		}
	}
	
	/**
	 * Sets color, arrow and visibility for one panel. Opening the category panel replays the saved
	 * positions so the lists show the committed choice.
	 */
	public void setTitleSelect(boolean isSelected, boolean isCategory) {
		TextView title = isCategory ? mTitleCategory : mTitleSort;
		View arrow = isCategory ? mArrowCategory : mArrowSort;
		View detail = isCategory ? mCategoryDetail : mSortDetail;
		if(isSelected) {
			title.setTextColor(getResources().getColor(R.color.font_green));
			arrow.setBackgroundResource(R.drawable.btn_arrow_up);
			detail.setVisibility(View.VISIBLE);
		} else {
			title.setTextColor(getResources().getColor(R.color.font_grey));
			arrow.setBackgroundResource(R.drawable.btn_arrow_down);
			detail.setVisibility(View.GONE);
		}
		if(isCategory) {
			mIsCategoryOpen = isSelected;
			if(mIsCategoryOpen) {
				setDefaultCategoryPosition();
			}
		} else {
			mIsSortOpen = isSelected;
		}
	}
	
	/**
	 * Order matters: a level-one click refills level two and a level-two click refills level
	 * three, so each replay must follow its parent. The range checks skip positions that the
	 * refilled lists no longer hold.
	 */
	private void setDefaultCategoryPosition() {
		if(mPosition1 != -1 && !mCategoryAdapter1.checkPositionIsOutOfRange(mPosition1)) {
			performItemClick(mListViewCategory1, null, mPosition1, 0);
		}
		if(mPosition2 != -1 && !mCategoryAdapter2.checkPositionIsOutOfRange(mPosition2)) {
			performItemClick(mListViewCategory2, null, mPosition2, 0);
		}
		if(mPosition3 != -1 && !mCategoryAdapter3.checkPositionIsOutOfRange(mPosition3)) {
			performItemClick(mListViewCategory3, null, mPosition3, 0);
		}
	}
	
	/**
	 * Looks up the second tag among the children of the default level-one entry. Any exception,
	 * such as no tree loaded yet, gives -1.
	 */
	public int getDefaultCategoryTwoPosition() {
		try {
			if(getDefaultCategoryTags() != null 
					&& getDefaultCategoryTags().length >= 2) {
				List<CategoryOne> temp1 = mCategory.getTags();
				final int index1 = getDefaultCategoryOnePosition();
				if(index1 >= 0 && index1 < temp1.size()) {
					List<CategoryTwo> temp2 = temp1.get(index1).getTags();
					return findIndexFromCategoryBasics(Category.convertToCategoryBasic(temp2), getDefaultCategoryTags()[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Indexes into the tag list that refreshCategory prefixed with "全部", so the result is a row of
	 * list one.
	 */
	public int getDefaultCategoryOnePosition() {
		int i = -1;
		try {
			if(getDefaultCategoryTags() != null && getDefaultCategoryTags().length >= 1) {
				List<CategoryOne> temp = mCategory.getTags();
				i = findIndexFromCategoryBasics(Category.convertToCategoryBasic(temp), getDefaultCategoryTags()[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Returns the first exact name match; returns -1 for a null or empty list, an empty name, or
	 * no match.
	 */
	public int findIndexFromCategoryBasics(List<CategoryBasic> cbs, String name) {
		if(cbs != null && !cbs.isEmpty() && !TextUtils.isEmpty(name)) {
			for(int i=0; i<cbs.size(); i++) {
				CategoryBasic cb = cbs.get(i);
				if(name.equals(cb.getName())) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public String[] getDefaultCategoryTags() {
		return mDefaultCategoryTags;
	}

	public void setDefaultCategoryTags(String[] defaultCategoryTags) {
		this.mDefaultCategoryTags = defaultCategoryTags;
	}
	
	OnCategorySelectedListener mOnCategorySelectedListener;

	public OnCategorySelectedListener getOnCategorySelectedListener() {
		return mOnCategorySelectedListener;
	}

	public void setOnCategorySelectedListener(
			OnCategorySelectedListener onCategorySelectedListener) {
		this.mOnCategorySelectedListener = onCategorySelectedListener;
	}

	/**
	 * onCategorySelected receives "all" for the top-level entry and the shown name otherwise;
	 * onSortSelected receives the sort label text.
	 */
	public interface OnCategorySelectedListener {
		public void onCategorySelected(String categoryName);
		public void onSortSelected(String sortName);
	}
	
}
