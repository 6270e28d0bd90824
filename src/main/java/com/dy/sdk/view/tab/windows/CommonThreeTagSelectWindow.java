/*
 * A popup that offers three cascading columns of tags. setData takes the first-level tags plus two
 * maps: level 2 is keyed by a first-level tag name, and level 3 by "topName@tagName". Picking a
 * tag in column one fills column two from the level-2 map, and picking in column two fills column
 * three from the level-3 map. Each step empties the columns beyond it. Data loading happens
 * outside the window; registerHttpDataGet only links the common view's state to a request. When
 * shown as a drop-down, the window sizes itself from the anchor's position. Ok reports the three
 * selected texts and Reset clears the columns.
 */
package com.dy.sdk.view.tab.windows;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.window.KxCommonPopupWindow;
import com.dy.sdk.R;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.view.tab.windows.adapter.CommonTagSelectWindowAdapter;
import com.dy.sdk.view.tab.windows.adapter.entity.CommonSelectTagEntity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述:三级tag选择器
 */

public class CommonThreeTagSelectWindow extends KxCommonPopupWindow implements View.OnClickListener {

    private ViewGroup mRootView;
    private ViewGroup mListLayout;
    private ViewGroup mContentView;
    private KxDataCommonView mCommonView;
    private RecyclerView mRecyclerView1;
    private RecyclerView mRecyclerView2;
    private RecyclerView mRecyclerView3;
    private Button mBtReset;
    private Button mBtOk;
    private boolean mIsSetHeight;
    private CommonTagSelectWindowAdapter mAdapter1;
    private CommonTagSelectWindowAdapter mAdapter2;
    private CommonTagSelectWindowAdapter mAdapter3;
    private CommonSelectTagEntity mLevel1Data;
    /**
     * Looked up with the level-1 tag name that column one reports. The map is also handed to the
     * first column's adapter.
     */
    private Map<String, CommonSelectTagEntity> mLevel2Data;
    /**
     * Looked up with keys of the form "topName@tagName", built in OnLocalSelectTagListener2. The
     * map is also handed to the second and third column adapters.
     */
    private Map<String, CommonSelectTagEntity> mLevel3Data;
    private OnLocalWindowSelectListener mLocalWindowSelectListener;
    private CommonTagSelectWindowAdapter.OnLocalSelectTagListener mLocalSelectTagListener1;
    private CommonTagSelectWindowAdapter.OnLocalSelectTagListener mLocalSelectTagListener2;

    public CommonThreeTagSelectWindow(Context context) {
        super(context);
        mRootView = (ViewGroup) getContentView().findViewById(R.id.rootView);
        mListLayout = (ViewGroup) getContentView().findViewById(R.id.listLayout);
        mContentView = (ViewGroup) getContentView().findViewById(R.id.contentLayout);
        mCommonView = (KxDataCommonView) getContentView().findViewById(R.id.commonView);
        mRecyclerView1 = (RecyclerView) getContentView().findViewById(R.id.recyclerViewOne);
        mRecyclerView2 = (RecyclerView) getContentView().findViewById(R.id.recyclerViewTwo);
        mRecyclerView3 = (RecyclerView) getContentView().findViewById(R.id.recyclerViewThree);
        mBtReset = (Button) getContentView().findViewById(R.id.btReset);
        mBtOk = (Button) getContentView().findViewById(R.id.btOk);
        // Clicks on the root view fall through to the dismiss branch in onClick, so tapping
        // outside the buttons closes the window.
        mRootView.setOnClickListener(this);
        mBtReset.setOnClickListener(this);
        mBtOk.setOnClickListener(this);
    }


    /**
     * The request is not executed here; only the common view's state is tied to it.
     */
    public void registerHttpDataGet(HttpDataGet dataGet){
        mCommonView.register(dataGet,null);
    }


    public void setData(CommonSelectTagEntity level1, Map<String, CommonSelectTagEntity> level2, Map<String, CommonSelectTagEntity> level3) {
        mLevel1Data = level1;
        mLevel2Data = level2;
        mLevel3Data = level3;
        // When there are no level-1 tags, the data is still stored, but the visible columns keep
        // whatever they showed before.
        if (mLevel1Data == null || mLevel1Data.getTags() == null || mLevel1Data.getTags().isEmpty())
            return;
        showLevel1Data();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.common_window_three_tag_select_layout;
    }

    public void setLocalWindowSelectListener(OnLocalWindowSelectListener mLocalWindowSelectListener) {
        this.mLocalWindowSelectListener = mLocalWindowSelectListener;
    }

    public OnLocalWindowSelectListener getLocalWindowSelectListener() {
        return mLocalWindowSelectListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btReset) {
            clickReset();
        } else if (id == R.id.btOk) {
            clickOk();
        } else {
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The height is recomputed on every drop-down show, because the anchor's position on
        // screen may have changed.
        setContentHeight(anchor);
        // When no request was registered, the common view is switched straight to its content.
        if (mCommonView.getDataGet() == null) {
            mCommonView.showContent();
        }
    }

    private void setContentHeight(View anchor) {
        mIsSetHeight = true;
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int layoutStartY = rect.top;
        int layoutEndY = ScreenUtil.getScreenHeight(getContext());
        int realHeight = layoutEndY - layoutStartY;
        // Example: anchor top at 300px, screen height 1920px, and 50dp equal to 150px. Then
        // realHeight is 1620, contentHeight is (1620 - 150) * 0.7, truncated to 1029, and the
        // final height is 1179px.
        int contentHeight = (int) ((realHeight - ScreenUtil.dip2px(getContext(), 50)) * 0.7);
        ViewGroup.LayoutParams par = mCommonView.getLayoutParams();
        // The 50dp removed before scaling is added back unscaled, so only the remainder is cut to
        // 70%.
        par.height = contentHeight + ScreenUtil.dip2px(getContext(), 50);
        mCommonView.setLayoutParams(par);
    }

    private void clickReset() {
        // Column one keeps its list and only loses its selection, while columns two and three are
        // emptied.
        if (mAdapter1 != null) {
            mAdapter1.resetSelect();
        }
        if (mAdapter2 != null) {
            mAdapter2.refresh(new ArrayList());
            mAdapter2.resetSelect();
        }
        if (mAdapter3 != null) {
            mAdapter3.refresh(new ArrayList());
            mAdapter3.resetSelect();
        }
        if (mLocalWindowSelectListener != null) mLocalWindowSelectListener.onReset();
    }

    private void clickOk() {
        if (getLocalWindowSelectListener() != null) {
            // A column that was never created reports an empty string.
            String name1 = "";
            String name2 = "";
            String name3 = "";
            if (mAdapter1 != null) {
                name1 = mAdapter1.getSelectText();
            }
            if (mAdapter2 != null) {
                name2 = mAdapter2.getSelectText();
            }
            if (mAdapter3 != null) {
                name3 = mAdapter3.getSelectText();
            }
            // The window stays open after reporting; dismissing it is left to the caller or to a
            // backdrop tap.
            getLocalWindowSelectListener().onSelect(name1, name2, name3);
        }
    }

    private void showLevel1Data() {
        // The first adapter is created once and reused, so later setData calls only refresh its
        // list.
        if (mAdapter1 == null) {
            mAdapter1 = new CommonTagSelectWindowAdapter(getContext(), mLevel2Data);
            mLocalSelectTagListener1 = new OnLocalSelectTagListener1();
            mAdapter1.setLocalSelectTagListener(mLocalSelectTagListener1);
            mRecyclerView1.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView1.setAdapter(mAdapter1);
        }
        if (mLevel1Data != null && mLevel1Data.getTags() != null) {
            mAdapter1.refresh(mLevel1Data.getTags());
        }
        // New level-1 data invalidates any deeper columns that are already showing.
        if (mAdapter2 != null) {
            mAdapter2.refresh(new ArrayList<>());
            mAdapter2.resetSelect();
        }
        if (mAdapter3 != null) {
            mAdapter3.refresh(new ArrayList<>());
            mAdapter3.resetSelect();
        }
    }

    class OnLocalSelectTagListener1 implements CommonTagSelectWindowAdapter.OnLocalSelectTagListener {

        @Override
        public void onSelectTag(String tagName, String topName, int position) {
            // Only the tag name is used, and it serves directly as the key into mLevel2Data.
            showLevel2Data(tagName);
        }
    }

    private void showLevel2Data(String keys) {
        // An empty key or missing level-2 data returns early, leaving columns two and three
        // unchanged.
        if (TextUtils.isEmpty(keys)) return;
        if (mLevel2Data == null || mLevel2Data.isEmpty()) return;
        CommonSelectTagEntity data = mLevel2Data.get(keys);
        if (mAdapter2 == null) {
            // The second column's adapter is given the level-3 map rather than the level-2 one.
            mAdapter2 = new CommonTagSelectWindowAdapter(getContext(), mLevel3Data);
            mLocalSelectTagListener2 = new OnLocalSelectTagListener2();
            mAdapter2.setLocalSelectTagListener(mLocalSelectTagListener2);
            mRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView2.setAdapter(mAdapter2);
        }
        // When the key has no entry, column two is emptied. Otherwise the key is passed along with
        // the tags.
        if (data == null || data.getTags() == null || data.getTags().isEmpty()) {
            mAdapter2.refresh(new ArrayList<>());
        } else {
            mAdapter2.refresh(data.getTags(), keys);
        }
        // The selection is reset after the refresh, so no stale pick carries over. Column three is
        // then cleared because its parent changed.
        mAdapter2.resetSelect();
        if (mAdapter3 != null) {
            mAdapter3.refresh(new ArrayList<>());
            mAdapter3.resetSelect();
        }
    }

    class OnLocalSelectTagListener2 implements CommonTagSelectWindowAdapter.OnLocalSelectTagListener {

        @Override
        public void onSelectTag(String tagName, String topName, int position) {
            // Joins the two names with '@'; for example, topName "A" with tag "B" gives "A@B", the
            // key format used for mLevel3Data.
            showLevel3Data(topName + "@" + tagName);
        }
    }

    private void showLevel3Data(String keys) {
        if (TextUtils.isEmpty(keys)) return;
        if (mLevel3Data == null || mLevel3Data.isEmpty()) return;
        CommonSelectTagEntity data = mLevel3Data.get(keys);
        // This adapter gets no select listener, so a pick in column three triggers nothing
        // further.
        if (mAdapter3 == null) {
            mAdapter3 = new CommonTagSelectWindowAdapter(getContext(), mLevel3Data);
            mRecyclerView3.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView3.setAdapter(mAdapter3);
        }
        // Unlike column two, the selection here is reset before the list is refreshed.
        mAdapter3.resetSelect();
        if (data == null || data.getTags() == null || data.getTags().isEmpty()) {
            mAdapter3.refresh(new ArrayList<>());
        } else {
            mAdapter3.refresh(data.getTags(), keys);
        }
    }

    public interface OnLocalWindowSelectListener {

        void onReset();

        void onSelect(String name1, String name2, String name3);

    }
}
