/*
 * Base fragment that shows a title bar over a frame holding one of four state views: loading, no
 * internet, empty, or the subclass's content. initView collects these views and registers them in
 * a map keyed by state type. It then inflates the layout from getContentResId into the content
 * frame and calls initContent. The show methods switch between states through showView, which also
 * stops the loading animation whenever the loading view is hidden. Subclasses can turn on a search
 * icon that opens the shared search screen and then receive the chosen keyword in getSearchKey.
 * The back button clears an active keyword before it closes the activity.
 */
package com.dy.rcp.view.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcpsdk.R;
import com.dy.sdk.fragment.CommonFragment;
import com.dy.sso.searchact.EventSearch;
import com.dy.sso.searchact.SearchCommonActivity;

import java.util.ArrayList;

/**
 * 内容Fragment.
 */
public abstract class ContentFragment extends CommonFragment {
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_INTERNET = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_CONTENT = 4;

    private ImageView mLoading;
    private View mNoInternet, mEmpty;
    private View mTitle;
    private FrameLayout mContent;
    /**
     * Maps each state type to its view; it is filled once in initView.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    /**
     * Order in which showView walks the states when hiding all but one.
     */
    private int[] mViewTypes = new int[]{TYPE_LOADING, TYPE_NO_INTERNET, TYPE_EMPTY, TYPE_CONTENT};
    private AnimationDrawable mLoadingDrawable;

    protected TextView tv_cancel_search;//搜索页面取消按钮
    protected EditText et_search;//搜索输入框
    /**
     * Null or empty means no search is active, which the back button relies on.
     */
    protected String inputKey;//当前搜索关键字
    protected View vTitleNormal, vTitleSearch; //搜索页面
    private ImageView iv_top_search;

    @Override
    public int getLayoutResId() {

        return R.layout.fragment_content;
    }

    @Override
    public void initView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        mTitle = findViewById(R.id.tool_bar);

        vTitleNormal = findViewById(R.id.rel_title_normal);
        vTitleSearch = findViewById(R.id.rel_title_search);
        tv_cancel_search = (TextView) findViewById(R.id.tv_title_cancel_search);
        et_search = (EditText) findViewById(R.id.et_title_search_text);
        iv_top_search = (ImageView) findViewById(R.id.btn_right);

        mLoading = (ImageView) findViewById(R.id.loading);
        mEmpty = findViewById(R.id.empty);
        mNoInternet = findViewById(R.id.no_internet);
        mContent = (FrameLayout) findViewById(R.id.content);

        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        mLoadingDrawable = (AnimationDrawable) mLoading.getDrawable();

        mViews.append(TYPE_LOADING, mLoading);
        mViews.append(TYPE_EMPTY, mEmpty);
        mViews.append(TYPE_NO_INTERNET, mNoInternet);
        mViews.append(TYPE_CONTENT, mContent);

        // A zero resource id skips inflation, so the subclass can fill the frame itself in
        // initContent. Inflating with a null parent means the layout root's layout attributes are
        // ignored.
        if (getContentResId() != 0 && getMainView() instanceof ViewGroup) {
            View content = LayoutInflater.from(getContext()).inflate(getContentResId(), null);
            mContent.addView(content);
        }
        initContent(layoutInflater, viewGroup, bundle);

    }

    /**
     * 显示搜索图标
     */
    protected void setShowSearchIcon(final String hintText) {
        // A tap passes the current keyword, the hint and this class's name to the search screen.
        // The callback registered below stores the returned keyword in inputKey before passing it
        // to getSearchKey, so a later tap reopens the search with that keyword.
        iv_top_search.setVisibility(View.VISIBLE);
        iv_top_search.setImageResource(R.drawable.icon_search);
        iv_top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearchAct(inputKey, hintText);
            }
        });
        EventSearch.getInstance().setCallBack(new EventSearch.SearchActCallAbs() {
            @Override
            public void doSearchAct(String key, ArrayList<String> pastData) {
                inputKey = key;
                getSearchKey(key);
            }
        });
    }

    /**
     * 跳转到统一搜索界面
     *
     * @param curInputKey 传递的数据
     * @param hintText    提示文本
     */
    private void goSearchAct(String curInputKey, String hintText) {
        SearchCommonActivity.startIntentActivity(getActivity(), curInputKey, this.getClass().getName(), hintText);
    }

    /**
     * 子类处理搜索内容
     */
    protected void getSearchKey(String key) {

    }

    /**
     * Puts the given view at the top of the main view in place of the old title bar. Later
     * setTitle(String) and setBackPressed calls look for tv_title and btn_back inside this new
     * view.
     */
    public void setTitle(View view) {
        if (getMainView() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) getMainView();
            vg.removeView(mTitle);
            mTitle = view;
            vg.addView(mTitle, 0);
        }
    }

    public void setTitle(String title) {
        // Also wires the back button, so setting a title brings back handling with it.
        if (getTitle() != null) {
            TextView tv = (TextView) getTitle().findViewById(R.id.tv_title);
            if (tv != null) {
                tv.setText(title);
            }
            setBackPressed();
        }
    }

    /**
     * 设置本页返回按钮
     */
    public void setBackPressed() {
        if (getTitle() != null) {
            View view = getTitle().findViewById(R.id.btn_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a keyword is set, back clears it and asks the subclass to reload
                        // with an empty key. Only a back press with no keyword finishes the
                        // activity.
                        if (!TextUtils.isEmpty(inputKey)) {
                            inputKey = "";
                            getSearchKey("");
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }

    public ImageView getLoading() {
        return mLoading;
    }

    public View getNoInternet() {
        return mNoInternet;
    }

    public View getEmpty() {
        return mEmpty;
    }

    public View getTitle() {
        return mTitle;
    }

    public View getContent() {
        return mContent;
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        showView(TYPE_LOADING);
        // showView skips the target type when hiding, so it never stops the animation for the
        // loading state itself. Starting it here keeps it running until another state is shown.
        mLoadingDrawable.start();
    }

    /**
     * 显示无网络
     */
    public void showNoInternet() {
        showView(TYPE_NO_INTERNET);
    }

    /**
     * 显示无数据
     */
    public void showEmpty() {
        showView(TYPE_EMPTY);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        showView(TYPE_CONTENT);
    }

    /**
     * An unknown type has no view, so the call does nothing and the current state stays. For
     * example, showEmpty passes 3: loading, no-internet and content are hidden in that order, the
     * loading animation stops as its view is hidden, and the empty view is shown.
     */
    public void showView(int type) {
        View view = mViews.get(type);
        if (view != null) {
            for (int t : mViewTypes) {
                if (t == type) continue;
                View v = mViews.get(t);
                if (v != null) {
                    v.setVisibility(View.GONE);
                    if (t == TYPE_LOADING) {
                        mLoadingDrawable.stop();
                    }
                }
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 内容资源ID.
     */
    public abstract int getContentResId();

    /**
     * Called at the end of initView, after every state view has been looked up and the content
     * layout has been inflated into the frame.
     */
    public abstract void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle);
}
