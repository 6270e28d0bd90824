/*
 * Shows an editable list of specialty tags in a pull-to-refresh RecyclerView, with a text box for
 * adding new tags. onCreateView runs once per instance, in this order: views, listeners, the
 * adapter and edit helper, the business object, and then the initial data, because setExistsData
 * needs both mAdapter and mBusiness. The initial data either comes from a list in the arguments,
 * handed straight to the business object, or is fetched through refresh behind a loading dialog.
 * BusinessSpecialtyCall is built with this fragment, and the public getters together with
 * showLoading and hideLoading expose the views, adapter and dialog.
 */
package com.dy.sso.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.view.SwipeRecyclerView;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.adapter.SpecialtyListAdapter;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.business.call.BusinessSpecialtyCall;
import com.dy.sso.business.impl.BusinessSpecialtyList;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专长列表fragment
 */

public class SpecialtyListFragment extends Fragment implements SwipeRecyclerView.OnRefreshListener,
        SwipeRecyclerView.OnLoadListener, View.OnClickListener {
    /**
     * Argument keys written by newFragment and read by setExistsData.
     */
    private static final String VALUE_LIST = "list";
    private static final String VALUE_COMPANY_ID = "companyId";
    private View contentView;
    private RecyclerView mRecyclerView;
    private SwipeRecyclerView mRefreshLayout;
    private SpecialtyListAdapter mAdapter;
    private BusinessSpecialtyList mBusiness;

    private TextView tvAdd;
    private EditText edContent;
    private ImageView imgDelete;
    private EditDeleteHelper mEditHelper;
    private String companyId;

    public static SpecialtyListFragment newFragment(ArrayList<BeanResume.Specialty> list, String companyId) {
        SpecialtyListFragment fragment = new SpecialtyListFragment();
        Bundle bundle = new Bundle();
        // A null list or id is left out of the bundle; a missing list makes setExistsData fetch
        // through refresh instead.
        if (list != null) {
            bundle.putSerializable(VALUE_LIST, list);
        }
        if (companyId != null) {
            bundle.putString(VALUE_COMPANY_ID, companyId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_specialty_layout, null);
            initView();
            initListener();
            init();
            execute();
            setExistsData();
        }
        return contentView;
    }

    /**
     * 设置已存在的数据
     */
    private void setExistsData() {
        ArrayList<BeanResume.Specialty> list = null;
        try {
            // If reading the arguments throws before the list is assigned, the exception is
            // printed, the list stays null and the refresh path is taken.
            Serializable obj = getArguments().getSerializable(VALUE_LIST);
            if (obj != null) {
                list = (ArrayList<BeanResume.Specialty>) obj;
            }
            companyId = getArguments().getString(VALUE_COMPANY_ID);
            // The company id read here is passed to the adapter as its resume id, and it is null
            // when the key is absent.
            mAdapter.setResumeId(companyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            // With a preloaded list, the current page is set to 2 and the page count to the list
            // size, and executeOnSuccess then delivers the list directly, so no request is made.
            mBusiness.setCurrentPage(2);
            mBusiness.setPageCount(list.size());
            mBusiness.executeOnSuccess(list);
        } else {
            // The dialog is shown before refresh starts, and hideLoading is public so it can be
            // dismissed once results arrive.
            showLoading();
            mBusiness.refresh();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        mRefreshLayout = (SwipeRecyclerView) contentView.findViewById(R.id.refreshLayout);
        tvAdd = (TextView) contentView.findViewById(R.id.tvAdd);
        edContent = (EditText) contentView.findViewById(R.id.edContent);
        imgDelete = (ImageView) contentView.findViewById(R.id.imgDelete);

        // The tag input is capped at 20 characters.
        edContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mRefreshLayout.setRefreshIconColor(ThemeUtil.getThemeColor(getContext()));
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        imgDelete.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    private void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SpecialtyListAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // Load-more is switched off here, so the initial data and pull-to-refresh supply the list.
        mRefreshLayout.setLoadMoreEnable(false);

        mEditHelper = new EditDeleteHelper(imgDelete, edContent);
        mEditHelper.init();
    }

    private void execute() {
        mBusiness = new BusinessSpecialtyList(new BusinessSpecialtyCall(this));
        // The page count starts at Integer.MAX_VALUE, and onRefreshing sets it again because
        // setExistsData may have lowered it to the preloaded list's size.
        mBusiness.setPageCount(Integer.MAX_VALUE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvAdd) {
            addNewTab();
        } else if (id == R.id.imgDelete) {
            // The delete icon clears the input box.
            edContent.setText("");
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRecyclerView getRefreshLayout() {
        return mRefreshLayout;
    }

    public SpecialtyListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 添加新标签
     */
    private void addNewTab() {
        // The text is trimmed, so input made only of spaces counts as empty and is rejected.
        String tab = edContent.getText().toString().trim();
        if (TextUtils.isEmpty(tab)) {
            SToastUtil.toastShort(getString(R.string.NewLabelCannotBeEmpty));
        } else {
            boolean isSuccess = mAdapter.addTab(tab);
            // The box is cleared only when the adapter accepts the tag; a duplicate keeps the text
            // in place and shows a toast instead.
            if (isSuccess) {
                edContent.setText("");
            } else {
                SToastUtil.toastShort(getString(R.string.AddNewTagAlreadyExists));
            }
        }
    }

    private LoadingDialog mLoading;

    public void showLoading() {
        // The dialog is created lazily on first use and reused after that.
        if (mLoading == null) {
            mLoading = new LoadingDialog(getContext(), getString(R.string.loading));
        }
        mLoading.show();
    }

    public void hideLoading() {
        // Calling this before any showLoading does nothing, because no dialog exists yet.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onLoadMore() {
        mBusiness.next();
    }

    @Override
    public void onRefreshing() {
        mBusiness.setPageCount(Integer.MAX_VALUE);
        mBusiness.refresh();
    }

}
