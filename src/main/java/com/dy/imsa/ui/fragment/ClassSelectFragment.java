/*
 * Side drawer for choosing classes, groups and courses to filter by. On first view creation it
 * builds a BusinessClassSelect whose callback wraps this fragment and runs it at once. The public
 * methods setData, showList, showLayoutError and loadDataError are where results are applied. The
 * Ok button turns the adapter's selections into id lists for the registered listener, and Reset
 * notifies the listener and then clears the adapter's selection.
 */
package com.dy.imsa.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ClassSelectAdapter;
import com.dy.imsa.bean.ClassSelectBean;
import com.dy.imsa.business.call.BusinessClassSelectCall;
import com.dy.imsa.business.impl.BusinessClassSelect;
import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectFragment extends Fragment implements
        View.OnClickListener, ExpandableListView.OnGroupClickListener {
    private ExpandableListView mListView;
    private DrawerLayout mDrawerLayout;
    private PullToRefreshLayout mRefreshLayout;
    private View mLayoutError;
    private ProgressBar mLoadPro;
    private TextView tvErrorStatus;
    private Button btOk, btReset;
    private View contentLayout;

    private View mContentView;
    /**
     * Optional receiver of Ok and Reset; when it is null, Ok does nothing and Reset only clears
     * the adapter.
     */
    private OnItemOnClickListener mOnItemOnClickListener;

    private ClassSelectAdapter mAdapter;
    private BusinessClassSelect mBusiness;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, adapter, business object and the first load are created only once; later calls
        // return the same view. The first load runs without showLoading.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_class_select, null);
            initView();
            init();
            initListener();
            mBusiness.execute();
        }
        return mContentView;
    }

    private void initListener() {
        mLayoutError.setOnClickListener(this);
        mListView.setOnGroupClickListener(this);
        btOk.setOnClickListener(this);
        btReset.setOnClickListener(this);
    }

    private void initView() {
        mListView = (ExpandableListView) mContentView.findViewById(R.id.listView);
        mRefreshLayout = (PullToRefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        mDrawerLayout = (DrawerLayout) mContentView.findViewById(R.id.drawerLayout);
        mLayoutError = mContentView.findViewById(R.id.layoutError);
        mLoadPro = (ProgressBar) mContentView.findViewById(R.id.loadPro);
        tvErrorStatus = (TextView) mContentView.findViewById(R.id.tvErrorStatus);
        contentLayout = mContentView.findViewById(R.id.contentLayout);
        btOk = (Button) mContentView.findViewById(R.id.btOk);
        btReset = (Button) mContentView.findViewById(R.id.btReset);

        // Both pull gestures are disabled, so the only retry path is tapping the error layout.
        mRefreshLayout.setLoadEnable(false);
        mRefreshLayout.setRefreshEnable(false);
    }

    private void init() {
        mBusiness = new BusinessClassSelect(new BusinessClassSelectCall(this));
        mAdapter = new ClassSelectAdapter(getContext(), mListView);
        mListView.setAdapter(mAdapter);
        // Unlocks the drawer on the end edge; enableSide opens and closes the same edge.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

    /**
     * STATUS_LOAD_ERROR shows the load-failure text; any other code is treated as a network error.
     */
    public void loadDataError(int code) {
        if (code == BaseBusinessCallBack.STATUS_LOAD_ERROR) {
            showLayoutError(getString(R.string.loadDataError));
        } else {
            showLayoutError(getString(R.string.netWordError));
        }
    }

    public void setData(ClassSelectBean data) {
        mAdapter.refresh(data);
    }

    /**
     * showLoading, showList and showLayoutError each leave exactly one of content, error layout
     * and progress bar visible.
     */
    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLoadPro.setVisibility(View.VISIBLE);
    }

    public void showList() {
        contentLayout.setVisibility(View.VISIBLE);
        mLayoutError.setVisibility(View.GONE);
        mLoadPro.setVisibility(View.GONE);
    }

    public void showLayoutError(String errStatus) {
        contentLayout.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.VISIBLE);
        mLoadPro.setVisibility(View.GONE);
        // A null status shows as empty text.
        tvErrorStatus.setText(errStatus == null ? "" : errStatus);
    }

    public void loadData() {
        showLoading();
        mBusiness.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutError) {
            // Tapping the error layout restarts the load with the progress bar shown.
            loadData();
        } else if (id == R.id.btOk) {
            onClickOk();
        } else if (id == R.id.btReset) {
            if (mOnItemOnClickListener != null) {
                // The listener hears about the reset before the adapter clears its selection.
                mOnItemOnClickListener.onReset();
            }
            mAdapter.reset();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group clicks, so tapping a group header never expands or
        // collapses it.
        return true;
    }

    public void enableSide(boolean enable) {
        if (enable) {
            mDrawerLayout.openDrawer(Gravity.END);
        } else {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * Each list stays null when the adapter has nothing selected in that category. Classes and
     * groups skip items with a null id, and courses skip null items. For example, two selected
     * classes where one id is null give a list of one id, and if all ids are null the list is
     * empty rather than null.
     */
    private void onClickOk() {
        if (mOnItemOnClickListener != null) {
            List<String> listCls = null;
            List<String> listGroup = null;
            List<String> listCrs = null;
            if (!mAdapter.getListClass().isEmpty()) {
                listCls = new ArrayList<>();
                for (ClassSelectBean.S item : mAdapter.getListClass()) {
                    if (item.get_id() != null)
                        listCls.add(item.get_id());
                }
            }
            if (!mAdapter.getListCrs().isEmpty()) {
                listCrs = new ArrayList<>();
                for (ClassSelectBean.Idx item : mAdapter.getListCrs()) {
                    if (item != null)
                        listCrs.add(item.getCid());
                }
            }
            if (!mAdapter.getListGroup().isEmpty()) {
                listGroup = new ArrayList<>();
                for (ClassSelectBean.S item : mAdapter.getListGroup()) {
                    if (item.get_id() != null)
                        listGroup.add(item.get_id());
                }
            }
            mOnItemOnClickListener.onOk(listCls, listGroup, listCrs);
        }
    }

    public void setOnItemOnClickListener(OnItemOnClickListener mOnItemOnClickListener) {
        this.mOnItemOnClickListener = mOnItemOnClickListener;
    }

    /**
     * Reset is signalled without arguments, and Ok receives class, group and course ids in that
     * order; any of the three may be null.
     */
    public interface OnItemOnClickListener {
        void onReset();

        void onOk(List<String> classIds, List<String> groupIds, List<String> courseIds);
    }
}
