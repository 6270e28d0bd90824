/*
 * Edits the specialty-tag section of a resume: a list of specialties plus a text field for adding
 * a new tag. The first data comes from the arguments if a list was passed, otherwise from a
 * getLoadResume request. Every request registers an ObsResumeSpecialty, which fills or extends the
 * adapter and advances the shared mCurrentPage counter. A loading dialog is shown when each
 * request begins and hidden when it completes, while pull-to-refresh restarts from page 1.
 */
package com.dy.rcp.module.recruitment.fragment;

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

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.SwipeRecyclerView;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.adapter.FragmentResumeSpecialtyAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

public class FragmentResumeSpecialty extends Fragment implements SwipeRecyclerView.OnRefreshListener, SwipeRecyclerView.OnLoadListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private SwipeRecyclerView mRefreshLayout;
    private FragmentResumeSpecialtyAdapter mAdapter;
    private TextView tvAdd;
    private EditText edContent;
    private ImageView imgDelete;
    private HttpDataGet<ResumeAndUsrEntity> mHttpGetData;
    private LoadingDialog mLoading;
    private View contentView;
    /**
     * With mCurrentPage 1 this formats to {"specialty": {"page": 1, "pageCount": 10000}}; the
     * large page count lets one response carry every specialty.
     */
    private static final String FORMAT_PAGING = "{\"specialty\": {\"page\": %d, \"pageCount\": 10000}}";
    private static final String FILTER = "ownerInfo,contact,will,education,train,internship,work,production,certificate";
    /**
     * Page to request next: it starts at 1 and is advanced after a passed-in list is shown and
     * after each non-empty response.
     */
    private int mCurrentPage = 1;
    private static final String VALUE_LIST = "list";
    private static final String VALUE_COMPANY_ID = "companyId";
    private String companyId;
    private EditDeleteHelper mEditHelper;


    /**
     * A null list or companyId is simply left out of the arguments; with no list, setExistsData
     * fetches the data from the server.
     */
    public static FragmentResumeSpecialty newFragment(List<ResumeInfoEntity.Specialty> list, String companyId) {
        FragmentResumeSpecialty fragment = new FragmentResumeSpecialty();
        Bundle mBundle = new Bundle();
        if (list != null) {
            mBundle.putSerializable(VALUE_LIST, (Serializable) list);
        }
        if (companyId != null) {
            mBundle.putString(VALUE_COMPANY_ID, companyId);

        }
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs once per kept view. init must come before setExistsData, because it uses mAdapter;
        // setExistsData requests page 1 itself when no list was passed.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.rcp_fragment_resume_specialty, null);
            initView();
            initListener();
            init();
            setExistsData();
        }
        return contentView;
    }


    /**
     * Any exception while reading the arguments is caught and printed; the list then stays null
     * and the data is fetched instead.
     */
    private void setExistsData() {
        List<ResumeInfoEntity.Specialty> list = null;
        try {
            Serializable serializable = getArguments().getSerializable(VALUE_LIST);
            if (serializable != null)
                list = (ArrayList<ResumeInfoEntity.Specialty>) serializable;
            companyId = getArguments().getString(VALUE_COMPANY_ID);
            // companyId is handed to the adapter's setResumeId and is null when newFragment got
            // none.
            mAdapter.setResumeId(companyId);
        }catch(Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            // The passed-in list counts as page 1 having been loaded, so the counter moves to 2; a
            // pull-to-refresh resets it to 1 and reloads from the server.
            mCurrentPage++;
            mAdapter.refresh(list);
        } else {
            String pagingParam = String.format(FORMAT_PAGING, mCurrentPage);
            mHttpGetData = RcpApiService.getApi().getLoadResume(pagingParam, FILTER, Dysso.getToken());
            mHttpGetData.register(new ObsResumeSpecialty());
            mHttpGetData.execute();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        mRefreshLayout = (SwipeRecyclerView) contentView.findViewById(R.id.refreshLayout);
        tvAdd = (TextView) contentView.findViewById(R.id.tvAdd);
        edContent = (EditText) contentView.findViewById(R.id.edContent);
        imgDelete = (ImageView) contentView.findViewById(R.id.imgDelete);
        // New tag text is capped at 20 characters at input time.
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
        mAdapter = new FragmentResumeSpecialtyAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // Load-more is turned off, so onLoadMore is not normally triggered by the swipe layout and
        // a refresh is the only reload path.
        mRefreshLayout.setLoadMoreEnable(false);
        mEditHelper = new EditDeleteHelper(imgDelete, edContent);
        mEditHelper.init();
    }

    private void execute() {
        String pagingParam = String.format(FORMAT_PAGING, mCurrentPage);
        mHttpGetData = RcpApiService.getApi().getLoadResume(pagingParam, FILTER, Dysso.getToken());
        mHttpGetData.register(new ObsResumeSpecialty());
        mHttpGetData.execute();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tvAdd) {
            addNewTab();
        } else if (id == R.id.imgDelete) {
            edContent.setText("");
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    public SwipeRecyclerView getRefreshLayout() {
        return mRefreshLayout;
    }

    public FragmentResumeSpecialtyAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 添加新的标签
     */
    private void addNewTab() {
        // Adding is blocked while any specialty of type "self" already holds 10 or more tags: with
        // 10 a toast is shown and nothing is added, with 9 the new tag is added, making 10.
        List<ResumeInfoEntity.Specialty> mList = mAdapter.getList();
        for (int i = 0; i < mList.size(); i++) {
            ResumeInfoEntity.Specialty spec = mList.get(i);
            if (spec.getType() != null && spec.getType().equals("self")) {//获取专长类型，自己添加
                if (spec.getTags() != null) {
                    if (spec.getTags().size() >= 10) {
                        CToastUtil.toastShort(getActivity(), getString(R.string.rcp_resume_specialty_label_count_limit));
                        return;
                    }
                }
            }
        }

        String tabName = edContent.getText().toString().trim();
        if (TextUtils.isEmpty(tabName)) {
            CToastUtil.toastShort(H.CTX, getString(R.string.NewLabelCannotBeEmpty));
        } else {
            // A false result from the adapter is reported with the already-exists message and the
            // typed text is kept for editing.
            boolean success = mAdapter.addTab(tabName);
            if (success) {
                edContent.setText("");
            } else {
                CToastUtil.toastShort(H.CTX, getString(R.string.AddNewTagAlreadyExists));
            }
        }
    }

    /**
     * The dialog is created once on first use and then reused for every later request.
     */
    public void showLoading() {
        if (mLoading == null) {
            mLoading = new LoadingDialog(getContext(), getString(R.string.loading));
        }
        mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }


    /**
     * Requests mCurrentPage as it stands, which already points past the last page loaded, because
     * the observer increments it after each non-empty response.
     */
    @Override
    public void onLoadMore() {
        String pagingParam = String.format(FORMAT_PAGING, mCurrentPage);
        mHttpGetData = RcpApiService.getApi().getLoadResume(pagingParam, FILTER, Dysso.getToken());
        mHttpGetData.register(new ObsResumeSpecialty());
        mHttpGetData.execute();
    }

    @Override
    public void onRefreshing() {
        // Resetting to 1 makes the observer replace the adapter's contents with refresh instead of
        // appending them with next.
        mCurrentPage = 1;
        String pagingParam = String.format(FORMAT_PAGING, mCurrentPage);
        mHttpGetData = RcpApiService.getApi().getLoadResume(pagingParam, FILTER, Dysso.getToken());
        mHttpGetData.register(new ObsResumeSpecialty());
        mHttpGetData.execute();
    }


    class ObsResumeSpecialty extends ObserverAdapter<ResumeAndUsrEntity> {

        @Override
        public void onNext(ResumeAndUsrEntity entity) {
            super.onNext(entity);
            // Null or empty responses return before the counter moves, so the same page is asked
            // for again next time and the adapter keeps whatever it already showed, even after a
            // refresh.
            if (entity == null || entity.getResume() == null) {
                return;
            }
            final List<ResumeInfoEntity.Specialty> list = entity.getResume().getSpecialty();
            if (list == null || list.isEmpty()) {
                return;
            }
            // Page 1 replaces the list, later pages are appended; the page counter is advanced
            // only after the data has reached the adapter.
            if (mCurrentPage == 1) {
                mAdapter.refresh(list);
            } else {
                mAdapter.next(list);
            }
            mCurrentPage++;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onError(int status, String msg) {
            super.onError(status, msg);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // The swipe indicator is ended only when one is active, since the first load from
            // setExistsData is not started by the swipe layout.
            if (mRefreshLayout.isRefreshing() || mRefreshLayout.isLoading()) {
                mRefreshLayout.complete();
            }
            hideLoading();
        }
    }
}
