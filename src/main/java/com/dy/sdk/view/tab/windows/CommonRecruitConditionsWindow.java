/*
 * A popup that starts loading recruitment search tags over HTTP as soon as it is constructed, then
 * shows them as a four-column grid. Section titles take a full row and their tags fill the rows
 * beneath. The constructor binds views and calls init, which builds the grid and starts loadData.
 * The ObsLoadData callback stores the response and flattens it into the adapter's list. The Ok and
 * Reset buttons hand the adapter's selection or a reset signal to the registered
 * OnCheckTagListener.
 */
package com.dy.sdk.view.tab.windows;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.window.KxCommonPopupWindow;
import com.dy.sdk.R;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.entity.CommonLoadSearchTagEntity;
import com.dy.sdk.entity.independent.CommonSearchTagEntity;
import com.dy.sdk.view.tab.windows.adapter.CommonRecruitConditionsWindowAdapter;
import com.dy.sdk.view.tab.windows.adapter.entity.CommonRecruitTagEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonRecruitConditionsWindow extends KxCommonPopupWindow implements View.OnClickListener {

    private KxDataCommonView mCommonView;
    private RecyclerView mRecyclerView;
    private Button mBtReset;
    private Button mBtOk;
    private CommonRecruitConditionsWindowAdapter mAdapter;
    private OnCheckTagListener mCheckTagListener;
    private CommonLoadSearchTagEntity mData;

    public CommonRecruitConditionsWindow(Context context) {
        super(context);
        // These views come from the content view that the superclass inflates from
        // getContentViewId.
        mCommonView = (KxDataCommonView) getContentView().findViewById(R.id.commonView);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
        mBtReset = (Button) getContentView().findViewById(R.id.btReset);
        mBtOk = (Button) getContentView().findViewById(R.id.btOk);
        mBtReset.setOnClickListener(this);
        mBtOk.setOnClickListener(this);
        // init must run after mRecyclerView is bound, because it attaches the layout manager and
        // the adapter to it.
        init();
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is assigned below, but this lookup runs only at layout time, after the
                // adapter exists. For a list [title, t1..t5], the title takes a row of 4 spans, t1
                // to t4 fill the next row and t5 starts a third.
                Object obj = mAdapter.getPositionObj(position);
                if (obj instanceof String) return 4;
                return 1;
            }
        });
        mAdapter = new CommonRecruitConditionsWindowAdapter(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Loading begins at construction, before the window is ever shown.
        loadData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.common_window_recruit_condition_layout;
    }

    private void loadData() {
        HttpDataGet<CommonLoadSearchTagEntity> dataGet = CommonAPIService.getApi().loadSearchTags();
        // The observer is registered before execute so that onNext receives the response.
        dataGet.register(new ObsLoadData());
        mCommonView.register(dataGet, null);
        dataGet.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btOk) {
            clickOk();
        } else if (id == R.id.btReset) {
            // The adapter's selection is cleared first, and the listener is notified afterwards.
            mAdapter.reset();
            if (mCheckTagListener != null) mCheckTagListener.onReset();
        }
    }

    private void clickOk() {
        // Ok only forwards the adapter's selection map; nothing here dismisses the window.
        if (getCheckTagListener() != null)
            getCheckTagListener().onCheck(mAdapter.getSelectMap());
    }

    public void setCheckTagListener(OnCheckTagListener mCheckTagListener) {
        this.mCheckTagListener = mCheckTagListener;
    }

    public OnCheckTagListener getCheckTagListener() {
        return mCheckTagListener;
    }

    public CommonLoadSearchTagEntity getData() {
        return mData;
    }

    /**
     * Returns null until a response has arrived, or when any level of the response is missing.
     */
    public Map<String, String> getParamsMap() {
        if (mData != null && mData.getData() != null && mData.getData().getMap() != null)
            return mData.getData().getMap();
        return null;
    }

    class ObsLoadData extends ObserverAdapter<CommonLoadSearchTagEntity> {

        @Override
        public void onNext(CommonLoadSearchTagEntity commonLoadPageEntity) {
            super.onNext(commonLoadPageEntity);
            // The raw response is kept before filtering, so getParamsMap works even when no group
            // survives the filter below.
            mData = commonLoadPageEntity;
            List<Object> mListData = new ArrayList<>();

            if (commonLoadPageEntity.getData() != null && commonLoadPageEntity.getData().getLevel1() != null) {
                for (int i = 0; i < commonLoadPageEntity.getData().getLevel1().size(); i++) {
                    CommonSearchTagEntity entity = commonLoadPageEntity.getData().getLevel1().get(i);
                    String title = entity.getName();
                    // A group is skipped if its name is empty, if it is titled exactly "工作地点", or
                    // if it has no tags. None of its tags are then shown.
                    if (TextUtils.isEmpty(title) || title.equals("工作地点")
                            || entity.getTags() == null || entity.getTags().isEmpty()) {
                        continue;
                    }
                    // The title is added first and then each tag, wrapped with that title as its
                    // group. This order is what the span lookup depends on.
                    mListData.add(title);
                    for (int j = 0; j < entity.getTags().size(); j++) {
                        String item = entity.getTags().get(j);
                        mListData.add(new CommonRecruitTagEntity(item, title));
                    }
                }
            }
            // If every group was filtered out, the empty state is shown and the adapter keeps its
            // previous list.
            if (mListData.isEmpty()) {
                mCommonView.showEmpty();
            } else {
                mAdapter.refresh(mListData);
            }
        }
    }

    public interface OnCheckTagListener {

        void onReset();

        void onCheck(Map<String, List<String>> map);

    }
}
