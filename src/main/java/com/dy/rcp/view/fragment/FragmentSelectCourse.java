/*
 * Shows a course filter inside a drawer that opens from the end side of the screen. The factory
 * arguments preselect a top-level category, either as an object or by name, plus second- and
 * third-level tab values. remoteData reads these before init starts a page load. The ObsLoadPage
 * observer parses that load, resolves a top-level category by name if needed, and builds a
 * SelectCourseClassAdapter seeded with the selection. The adapter is given this fragment, and
 * checkedTab records the chosen top-level category and forwards the selected tab map to
 * OnClickActionListener; resets and drawer closes are reported through the two listener
 * interfaces.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.Category;
import com.dy.rcp.view.adapter.SelectCourseClassAdapter;
import com.dy.rcpsdk.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选课程
 */
public class FragmentSelectCourse extends Fragment implements View.OnTouchListener, View.OnClickListener, DrawerLayout.DrawerListener {
    /**
     * Bundle keys written by the newInstance factories and read back in remoteData.
     */
    private static final String VALUE_CLASS = "value_class";
    private static final String PARENT_CLASS = "parent_class";
    private static final String VALUE_TWO_TAB = "two_tab";
    private static final String VALUE_THREE_TAB = "three_tab";
    private static final String VALUE_ONE_TAB = "noe_tab";


    private View contentView;
    private DrawerLayout mDrawerLayout;
    private View dataView;
    private RecyclerView mRecyclerView;
    /**
     * Currently selected top-level category, where null means none is chosen; getTopLevelClass
     * exposes it and checkedTab or a reset overwrite it.
     */
    private Category.CategoryOne mOneClass;
    public SelectCourseClassAdapter mAdapter;
    /**
     * Top-level categories, taken from the PARENT_CLASS argument if present and replaced by the
     * tags of each successful load.
     */
    List<Category.CategoryOne> mCategoryOneList;

    private String mSelectTwoTab;
    private String mSelectThreeTab;
    private String mSelectOneTab;

    private KxDataCommonView mDataCommonView;
    /**
     * Set in init so the inner observer can pass this fragment to the adapter it builds.
     */
    private FragmentSelectCourse fragmentSelectCourse;
    private Button mBtReset;
    private Button mBtOk;
    OnClickActionListener onClickActionListener;
    private Context mContext;
    private OnCloseSlid onCloseSlid;
    /**
     * Passed to every adapter built here; when true, a reset keeps mOneClass instead of clearing
     * it.
     */
    private boolean isHideTopCategory;
    boolean isFirst = true;

    /**
     * The list is stored only when non-null and is cast to Serializable, so its runtime type must
     * implement that interface or the cast throws.
     */
    public static FragmentSelectCourse newInstance(List<Category.CategoryOne> categoryOneList, Category.CategoryOne one, String twoTab, String threeTab) {
        FragmentSelectCourse fragment = new FragmentSelectCourse();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_TWO_TAB, twoTab);
        bundle.putString(VALUE_THREE_TAB, threeTab);
        bundle.putSerializable(VALUE_CLASS, one);
        if (categoryOneList!=null){
            bundle.putSerializable(PARENT_CLASS,(Serializable) categoryOneList);}
        fragment.setArguments(bundle);
        return fragment;
    }

    public static FragmentSelectCourse newInstance(Category.CategoryOne one, String twoTab, String threeTab) {
        FragmentSelectCourse fragment = new FragmentSelectCourse();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_TWO_TAB, twoTab);
        bundle.putString(VALUE_THREE_TAB, threeTab);
        bundle.putSerializable(VALUE_CLASS, one);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preselects by names only: top, group and own fill the one, two and three tab keys, and the
     * top-level object is looked up by name once categories load.
     */
    public static FragmentSelectCourse newInstance(Category.CategoryNew.Attrs attrsBean) {
        FragmentSelectCourse fragment = new FragmentSelectCourse();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_ONE_TAB, attrsBean.getTop());
        bundle.putString(VALUE_TWO_TAB, attrsBean.getGroup());
        bundle.putString(VALUE_THREE_TAB, attrsBean.getOwn());
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * An empty bundle is still set so that getArguments() in remoteData returns a bundle rather
     * than null.
     */
    public static FragmentSelectCourse newInstance() {
        FragmentSelectCourse fragment = new FragmentSelectCourse();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initListener uses the buttons it finds; remoteData fills
        // the selection fields that the observer started by init later reads.
        contentView = inflater.inflate(R.layout.fragment_select_course, null);
        initView();
        initListener();
        remoteData();
        init();
        return contentView;
    }

    private void initListener() {
        mBtOk.setOnClickListener(this);
        mBtReset.setOnClickListener(this);
    }

    private void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // mContext and fragmentSelectCourse are set before execute because ObsLoadPage reads them
        // to build the adapter.
        mContext = getContext();
        fragmentSelectCourse = this;
        // The same request is registered with the data view, whose onReload the reset button uses
        // when nothing has loaded yet.
        HttpDataGet<String> dataGet = RcpApiService.getApi().loadPageNoFormat();
        dataGet.register(new ObsLoadPage());
        mDataCommonView.register(dataGet, null);
        dataGet.execute();
    }

    public KxDataCommonView getDataCommonView() {
        return mDataCommonView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives the raw page string, keeps its category tags, and rebuilds the adapter with the
     * current selection; a null result, missing tags or any exception shows the load error
     * instead.
     */
    class ObsLoadPage extends ObserverAdapter<String> {
        @Override
        public void onNext(String data) {
            super.onNext(data);
            try {
                Category category = Category.convertFromNewCategoryJson(data);
                if (category != null && category.getTags() != null) {
                    mCategoryOneList= category.getTags();
                    // Entries named the fixed string are dropped; i-- makes the element shifted
                    // into slot i be checked on the next pass.
                    for (int i = 0; i < mCategoryOneList.size(); i++) {
                        if (mCategoryOneList.get(i).getName().equals("\u66f4\u591a\u8bfe\u7a0b")){
                            mCategoryOneList.remove(i);
                            i--;
                        }
                    }
                    // A name lookup happens only when no category object was passed and the name
                    // is non-empty; the first match wins, and with no match mOneClass stays null.
                    if (mOneClass==null&&mSelectOneTab!=null&&!mSelectOneTab.equals("")){
                        for (int i = 0; i <mCategoryOneList.size() ; i++) {
                            if (mCategoryOneList.get(i).getName().equals(mSelectOneTab)){
                                mOneClass=mCategoryOneList.get(i);
                                break;
                            }
                        }
                    }
                    // A fresh adapter is built on each load, replacing one that a reset may have
                    // built from the argument list.
                    mAdapter = new SelectCourseClassAdapter(mContext, fragmentSelectCourse, mCategoryOneList, isHideTopCategory);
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

    private void remoteData() {
        // Without PARENT_CLASS, mCategoryOneList stays null until a load succeeds, which decides
        // the reset branch in onClick.
        Serializable obj = getArguments().getSerializable(PARENT_CLASS);
        if (obj != null) {
            mCategoryOneList = (List) obj;
        }
        mSelectTwoTab = getArguments().getString(VALUE_TWO_TAB);
        mSelectThreeTab = getArguments().getString(VALUE_THREE_TAB);
        mOneClass = (Category.CategoryOne) getArguments().getSerializable(VALUE_CLASS);
        if (mOneClass == null) {
            // The name argument is read only when no category object was passed.
            mSelectOneTab = getArguments().getString(VALUE_ONE_TAB);
            if (mSelectOneTab == null || mSelectOneTab.equals("")) {
                isHideTopCategory = false;
            }
        }
    }

    private void initView() {
        mDataCommonView = (KxDataCommonView) findViewById(R.id.dataCommonView);
        dataView = findViewById(R.id.dataView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mBtOk = (Button) findViewById(R.id.btOk);
        mBtReset = (Button) findViewById(R.id.btReset);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // openSlid, closeSlid and isOpenSlid all act on this same END-side drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        mDrawerLayout.addDrawerListener(this);
    }

    /**
     * Searches the inflated content view, so it only works after onCreateView has inflated it.
     */
    private View findViewById(int id) {
        return contentView.findViewById(id);
    }


    public void openSlid() {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    public void closeSlid() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    public boolean isOpenSlid() {
        return mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    public void setOnCloseSlid(OnCloseSlid onCloseSlid) {
        this.onCloseSlid = onCloseSlid;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btReset) {

            if (mAdapter == null) {
                if (mCategoryOneList != null) {
                    mAdapter = new SelectCourseClassAdapter(mContext, fragmentSelectCourse, mCategoryOneList, isHideTopCategory);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.refresh(mOneClass, mSelectTwoTab, mSelectThreeTab);
                }else {
                    mDataCommonView.onReload();
                }
            } else {
                if (!isHideTopCategory){
                    mOneClass=null;
                }
                mAdapter.reset();
                if (onClickActionListener != null) {
                    onClickActionListener.onClickReset();
                }
            }
        } else if (id == R.id.btOk) {
            closeSlid();
        }
    }

    public void checkedTab() {
        // Needs mAdapter to exist. A position of -1 means no top-level category is chosen; for
        // example, position 2 selects the third entry of mCategoryOneList.
        HashMap<String, String> selectTabs = mAdapter.getSelectTabMap();
        if (mAdapter.getTopLevelClassPosition()!=-1 && mCategoryOneList!=null){
            mOneClass = mCategoryOneList.get(mAdapter.getTopLevelClassPosition());
        }else {
            mOneClass=null;
        }
        if (onClickActionListener != null) {
            onClickActionListener.onCheckTab(selectTabs);
        }

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (onCloseSlid != null) {
            onCloseSlid.onClose();
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    public Category.CategoryOne getTopLevelClass() {
        return mOneClass;
    }

    public interface OnCloseSlid {
        void onClose();
    }

    /**
     * onCheckTab receives the adapter's selected tab map from checkedTab, and onClickReset is
     * called after a reset of a built adapter.
     */
    public interface OnClickActionListener {
        void onCheckTab(HashMap<String, String> eachTabs);

        void onClickOk(HashMap<String, String> eachTabs);

        void onClickReset();
    }
}
