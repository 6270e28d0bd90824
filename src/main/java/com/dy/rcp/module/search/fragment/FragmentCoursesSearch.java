/*
 * Shows a paged, pull-to-refresh list of courses fetched through one searchTag request, with a
 * sort/filter tag bar and an end-side drawer that holds a category picker. Launch arguments seed
 * the filter name, extension, key and price/time sort. Later changes from the tag bar or the
 * drawer rewrite those fields, and updateParams pushes all of them into the same request object.
 * Categories are downloaded only when the drawer first opens; selections reported by the category
 * adapter set mIsCheck, and callData then applies them to the title and the request.
 */
package com.dy.rcp.module.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.Category;
import com.dy.rcp.module.search.adapter.FragmentCourseSearchAdapter;
import com.dy.rcp.module.search.helper.FragmentSearchTagEntityToListHelper;
import com.dy.rcp.module.search.view.SearchTagView;
import com.dy.rcp.view.adapter.SelectCourseClassAdapter;
import com.dy.rcpsdk.R;

import java.util.HashMap;
import java.util.List;

public class FragmentCoursesSearch extends Fragment implements
    SearchTagView.OnSelectSearchTagListener, View.OnClickListener {
  public static final String TAG_SEARCH_HOME = "FragmentCoursesSearchHome";

  /**
   * These strings also serve as the argument keys written by newBundle and read in remoteDate. The
   * name, ext and key strings are request parameter names in updateParams as well.
   */
  public static final String KEY_SORT_PRICE = "price";
  public static final String KEY_SORT_TIME = "time";
  public static final String KEY_SORT_NAME = "name";
  public static final String KEY_SORT_EXT = "ext";
  public static final String KEY_SORT_KEY = "key";

  private View mRootView;
  private RecyclerView mRecyclerView;//分类筛选列表

  private KxDataCommonView mDataCommonView;//数据状态布局
  private KxDataSwipeRefreshLayout mDataSwipeLayout;
  private SearchTagView mTagView;
  private View mBtOk, mBtReset;
  private SelectCourseClassAdapter mAdapter;
  private HashMap<String, String> mSelectMap;
  private DrawerLayout mDrawerLayout;
  /**
   * Set when the category adapter reports a selection, and cleared when the drawer opens and when
   * OK is pressed. If it is still set when the drawer closes, the selection is applied then.
   */
  private boolean mIsCheck;

  private boolean mIsFirstOpenSlide = true;
  private boolean isHideTopCategory = false;

  private List<Category.CategoryOne> mCategoryOneList;
  private Category.CategoryOne mOneClass;
  private String mSelectOneTab;
  private String mSelectTwoTab;
  private String mSelectThreeTab;

  /**
   * These defaults apply until remoteDate overwrites them from the arguments.
   */
  private String mParamsPrice = KEY_SORT_PRICE;
  private String mParamsTime = "-" + KEY_SORT_TIME;
  private String mParamsFilterName = "";
  private String mParamsFilterExt = "{}";
  private String mParamsKey = "";

  private TextView mTvTitle;
  private EditText mInputEdit;
  private HttpDataGet mDataGet;

  public static FragmentCoursesSearch newInstance(String paramsPrice, String paramsTime,
                                                  String paramsName, String paramsExt,
                                                  String key) {
    FragmentCoursesSearch fragment = new FragmentCoursesSearch();
    Bundle bundle = newBundle(paramsPrice, paramsTime, paramsName, paramsExt, key);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static FragmentCoursesSearch newInstance() {
    return newInstance(KEY_SORT_PRICE, "-" + KEY_SORT_TIME, "", "{}", "");
  }

  public static Bundle newBundle(String paramsPrice, String paramsTime,
                                 String paramsName, String paramsExt,
                                 String key) {
    Bundle bundle = new Bundle();
    bundle.putString(KEY_SORT_PRICE, paramsPrice);
    bundle.putString(KEY_SORT_TIME, paramsTime);
    bundle.putString(KEY_SORT_NAME, paramsName);
    bundle.putString(KEY_SORT_EXT, paramsExt);
    bundle.putString(KEY_SORT_KEY, key);
    return bundle;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // The root view is kept and returned again if the view is recreated, so setup and the first
    // request run once per fragment instance.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.rcp_fragment_course_search, null);

      remoteDate();
      initView();
      initListener();
      init();
    }
    return mRootView;
  }

  /**
   * getArguments must be non-null, which holds when the fragment is built through newInstance.
   * Missing or null values become "". A non-empty filter name gets a placeholder category that
   * carries only that name, so the title and later callData use it before the real categories
   * load.
   */
  private void remoteDate() {
    mParamsPrice = getArguments().getString(KEY_SORT_PRICE, "");
    mParamsTime = getArguments().getString(KEY_SORT_TIME, "");
    mParamsFilterName = getArguments().getString(KEY_SORT_NAME, "");
    mParamsFilterExt = getArguments().getString(KEY_SORT_EXT, "");
    mParamsKey = getArguments().getString(KEY_SORT_KEY, "");
    if (!TextUtils.isEmpty(mParamsFilterName)) {
      mOneClass = new Category.CategoryOne();
      mOneClass.setName(mParamsFilterName);
    }
  }

  /**
   * toolbarInput belongs to the host activity and may be absent, which initListener checks for.
   */
  private void initView() {
    mInputEdit = (EditText) getActivity().findViewById(R.id.toolbarInput);
    mDataCommonView = (KxDataCommonView) mRootView.findViewById(R.id.dataCommonView);
    mDataSwipeLayout = (KxDataSwipeRefreshLayout) mRootView.findViewById(R.id.dataSwipeLayout);
    mTagView = (SearchTagView) mRootView.findViewById(R.id.tagView);
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.slideRecyclerView);
    mBtOk = mRootView.findViewById(R.id.btOk);
    mBtReset = mRootView.findViewById(R.id.btReset);
    mDrawerLayout = (DrawerLayout) mRootView.findViewById(R.id.drawerLayout);
  }

  private void initListener() {
    if (mInputEdit != null) {
      mInputEdit.setOnClickListener(this);
    }
    mTagView.setSelectSearchTagListener(this);
    mDrawerLayout.addDrawerListener(new MDrawerListener());
    mBtOk.setOnClickListener(this);
    mBtReset.setOnClickListener(this);
  }

  private void init() {
    setTitle();

    mDataSwipeLayout.getCommonView().getStatusView().setDataEmptyRes(getString(R.string.rcp_related_course_found), R.drawable.kx_img_course_data_empty);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // With the default values "price" and "-time", the sort string is "price,-time".
    String sort = getParamsSort();
    mDataGet = RcpApiService.getApi().searchTag(mParamsFilterName, mParamsFilterExt, mParamsKey, sort);
    // Loads from page 1 with 30 items per page and sends the paging values as "page" and "limit".
    // The helper turns each response into list rows.
    mDataSwipeLayout.init(new FragmentCourseSearchAdapter(getContext()), mDataGet, new FragmentSearchTagEntityToListHelper(), 1, 30, "page", "limit");
    mDataSwipeLayout.run();
  }

  public void closeSlide() {
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawers();
    }
  }

  public boolean isOpenSlide() {
    // Only the end-side drawer counts, and the result is false before the view exists.
    return mDrawerLayout == null ? false : mDrawerLayout.isDrawerOpen(Gravity.END);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btReset) {
      clickReset();
    } else if (id == R.id.btOk) {
      clickOk();
    } else if (id == R.id.toolbarInput) {
      closeSlide();
    }
  }

  public void checkedTab() {
    mIsCheck = true;
    mSelectMap = mAdapter.getSelectTabMap();
    // A position of -1 means no top-level category is chosen. The category then becomes null and
    // the title falls back to the all-courses text.
    if (mAdapter.getTopLevelClassPosition() != -1 && mCategoryOneList != null) {
      mOneClass = mCategoryOneList.get(mAdapter.getTopLevelClassPosition());
    } else {
      mOneClass = null;
    }
  }

  private void clickReset() {
    // If the category adapter does not exist yet, it is built from the category list when that
    // list has loaded; otherwise the common data view is told to reload.
    if (mAdapter == null) {//初始化界面
      if (mCategoryOneList != null) {
        mAdapter = new SelectCourseClassAdapter(getContext(), new MOnSelectTagListener(), mCategoryOneList, mOneClass, isHideTopCategory);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.refresh(mOneClass, mSelectTwoTab, mSelectThreeTab);
      } else {//分类未加载时重新加载
        mDataCommonView.onReload();
      }
    } else {
      //重置tab选项
      if (!isHideTopCategory) {
        mOneClass = null;
      }
      mAdapter.reset();
    }
    // Whichever branch ran, the top category and the tab map are cleared, so the list is requested
    // again with an empty name and extension "".
    mOneClass = null;
    mSelectMap = null;
    callData();
    mDrawerLayout.closeDrawers();
  }

  private void clickOk() {
    // mIsCheck is cleared before the drawer closes, so onDrawerClosed does not apply the selection
    // a second time; callData runs directly instead.
    mIsCheck = false;
    mDrawerLayout.closeDrawers();
    callData();
  }

  private void callData() {
    setTitle();//设置退出抽屉后的title栏目
    // With no category the name is "", and with no tab map the extension is "" rather than "{}".
    onSelectFilterData(mOneClass == null ? "" : mOneClass.getName(), mSelectMap == null ? "" : GsonUtil.toJson(mSelectMap));
  }

  @NonNull
  private String getParamsSort() {
    String sort = "";
    sort += mParamsPrice + "";
    if (!TextUtils.isEmpty(sort)) {
      sort += ",";
    }
    sort += mParamsTime + "";
    if (TextUtils.isEmpty(sort)) {
      sort = "";
    }
    return sort;
  }

  /**
   * Does nothing until init has created the request. Otherwise all four parameters are rewritten
   * on each call, and then the refresh layout's drop-down status is set to complete.
   */
  private void updateParams() {
    if (mDataGet != null) {
      mDataGet.updateParams(KEY_SORT_NAME, mParamsFilterName);
      mDataGet.updateParams(KEY_SORT_EXT, mParamsFilterExt);
      mDataGet.updateParams(KEY_SORT_KEY, mParamsKey);
      mDataGet.updateParams("sort", getParamsSort());
      mDataSwipeLayout.getRefreshLayout().setCompleteDropDownStatus();
    }
  }

  public String getParamsName() {
    return mParamsFilterName;
  }

  public String getParamsExt() {
    return mParamsFilterExt;
  }

  @Override
  public void onSelectPrice(int position, String name) {
    mDataSwipeLayout.getRefreshLayout().setCompleteDropDownStatus();
    // A null name becomes "", which getParamsSort then leaves out of the sort.
    mParamsPrice = name == null ? "" : name;
    updateParams();
  }

  @Override
  public void onSelectTime(int position, String name) {
    mParamsTime = name == null ? "" : name;
    updateParams();
  }

  @Override
  public void onSelectFilter() {
    mDrawerLayout.openDrawer(Gravity.END);
  }

  public void onSelectFilterData(String name, String ext) {
    // Ignored once the fragment has no view or is no longer added.
    if (mRootView == null || !isAdded()) return;

    mParamsFilterName = name == null ? "" : name;
    mParamsFilterExt = ext == null ? "" : ext;
    updateParams();

    // Because && binds before ||, the filter highlight is on when the extension is neither empty
    // nor "{}", or when a name is set. For example, name "" with extension "{}" turns it off.
    if (!TextUtils.isEmpty(mParamsFilterExt) && !mParamsFilterExt.equals("{}")
        || !TextUtils.isEmpty(mParamsFilterName)) {
      mTagView.setFilterColor(true);
    } else {
      mTagView.setFilterColor(false);
    }
  }

  /**
   * The title view is looked up in the host activity once and then cached. A null category shows
   * the all-courses string, and a category with a null name shows "".
   */
  private void setTitle() {
    if (mTvTitle == null) {
      Activity activity = getActivity();
      if (activity != null) {
        mTvTitle = (TextView) activity.findViewById(R.id.toolbarTitle);
      }
    }
    if (mTvTitle != null) {
      if (mOneClass == null) {
        mTvTitle.setText(getResources().getString(R.string.rcp_all_course));
      } else {
        mTvTitle.setText(mOneClass.getName() == null ? "" : mOneClass.getName());
      }
    }
  }

  /**
   * Passes the category adapter's callbacks back to the fragment: an empty result shows the empty
   * state, and a tab selection is recorded through checkedTab.
   */
  class MOnSelectTagListener implements SelectCourseClassAdapter.OnSelectTagListener {

    @Override
    public void showEmpty() {
      mDataCommonView.showEmpty();
    }

    @Override
    public void checkedTab() {
      FragmentCoursesSearch.this.checkedTab();
    }

  }

  class MDrawerListener extends DrawerLayout.SimpleDrawerListener {
    @Override
    public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
      if (mIsCheck) {
        callData();
      }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      // Hides the soft keyboard of whichever view holds focus.
      View focus = getActivity().getCurrentFocus();
      if (focus != null) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      // Clearing the flag here means that just opening and closing the drawer does not re-query
      // the list.
      mIsCheck = false;
      if (!mIsFirstOpenSlide) return;
      mIsFirstOpenSlide = false;
      HttpDataGet<String> dataGet = RcpApiService.getApi().loadPageNoFormat();
      dataGet.register(new ObsLoadPage());
      // Registering the common data view on the category request lets it show that request's
      // loading and error states.
      mDataCommonView.register(dataGet, null);
      dataGet.execute();
    }
  }

  //加载类别
  class ObsLoadPage extends ObserverAdapter<String> {
    @Override
    public void onNext(String response) {
      super.onNext(response);
      String data = response;
      try {
        // A null parse result, a null tag list, or any exception during parsing or adapter setup
        // shows the load error instead.
        Category category = Category.convertFromNewCategoryJson(data);
        if (category != null && category.getTags() != null) {
          mCategoryOneList = category.getTags();
          //去除更多课程类别
          for (int i = 0; i < mCategoryOneList.size(); i++) {
            if (mCategoryOneList.get(i).getName().equals("更多课程")) {
              mCategoryOneList.remove(i);
              // i is stepped back after a removal, so the element that moved into slot i is
              // checked too.
              i--;
            }
          }

          // Only when no category came from the arguments is a category whose name equals
          // mSelectOneTab preselected.
          if (mOneClass == null && mSelectOneTab != null && !mSelectOneTab.equals("")) {
            for (int i = 0; i < mCategoryOneList.size(); i++) {
              if (mCategoryOneList.get(i).getName().equals(mSelectOneTab)) {
                mOneClass = mCategoryOneList.get(i);
                break;
              }
            }
          }

          // The adapter is rebuilt from the fresh list and refreshed to the current top category
          // and sub-tab selections.
          mAdapter = new SelectCourseClassAdapter(getContext(), new MOnSelectTagListener(), mCategoryOneList, mOneClass, isHideTopCategory);
          mRecyclerView.setAdapter(mAdapter);
          mAdapter.refresh(mOneClass, mSelectTwoTab, mSelectThreeTab);
        } else {
          mDataCommonView.showLoadError();
        }
      } catch (Exception e) {
        e.printStackTrace();
        mDataCommonView.showLoadError();
      }
    }
  }
}
