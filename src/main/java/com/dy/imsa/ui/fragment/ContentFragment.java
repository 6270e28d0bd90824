/*
 * Gives subclasses a screen with a title bar and four panes: loading, no-internet, empty and
 * content. initView registers each pane in mViews under its TYPE_ constant, inflates the subclass
 * layout into the content frame, switches to loading and only then calls initContent. Subclasses
 * later pick a pane with the show methods, and showView hides the rest. Tapping the no-internet
 * pane calls onRetry.
 */
package com.dy.imsa.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.imsa.R;

public abstract class ContentFragment extends com.dy.sdk.fragment.CommonFragment {
    private View mTitle;
    private View mLoading;
    private View mNoInternet;
    private View mEmpty;
    private FrameLayout mContent;

    /**
     * Pane views keyed by the TYPE_ constants. It stays empty until initView fills it, so showView
     * called earlier changes nothing.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_INTERNET = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_CONTENT = 4;
    /**
     * These are the types showView walks to hide the other panes. A new pane type has to be added
     * here and to mViews, or it is never hidden.
     */
    private int mViewTypes[] = new int[]{TYPE_LOADING, TYPE_NO_INTERNET, TYPE_EMPTY, TYPE_CONTENT};

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_im_content;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTitle = findViewById(R.id.tool_bar);
        mLoading = findViewById(R.id.loading);
        mEmpty = findViewById(R.id.empty);
        mNoInternet = findViewById(R.id.no_internet);
        mContent = (FrameLayout) findViewById(R.id.content);
        mNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        mViews.append(TYPE_LOADING, mLoading);
        mViews.append(TYPE_EMPTY, mEmpty);
        mViews.append(TYPE_NO_INTERNET, mNoInternet);
        mViews.append(TYPE_CONTENT, mContent);
        // A result of 0 means no layout, and the frame stays empty for initContent to fill.
        if (getContentResId() != 0) {
            if (getMainView() instanceof ViewGroup) {
                // Inflated with a null parent, so the root's layout_ attributes are dropped and
                // addView applies FrameLayout defaults.
                View content = LayoutInflater.from(getContext()).inflate(getContentResId(), null);
                mContent.addView(content);
            }
        }
        // Loading shows before initContent, so a subclass must call another show method once its
        // data is ready.
        showLoading();
        initContent(inflater, container, savedInstanceState);
    }

    public void hideTitle() {
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The old title is removed and the new one becomes the main view's first child. If the main
     * view is not a ViewGroup, nothing changes.
     */
    public void setTitle(View title) {
        if (getMainView() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) getMainView();
            vg.removeView(mTitle);
            mTitle = title;
            vg.addView(mTitle, 0);
        }
    }

    /**
     * Writes into tv_title and wires btn_back of the current title. Any missing view is skipped.
     */
    public void setTitle(String title) {
        if (getTitle() != null) {
            TextView tv = (TextView) getTitle().findViewById(R.id.tv_title);
            if (tv != null) {
                tv.setText(title);
            }
            setBackPressed();
        }
    }

    public void setBackPressed() {
        if (getTitle() != null) {
            View back = getTitle().findViewById(R.id.btn_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Empty by default. Override it to reload when the no-internet pane is tapped.
     */
    public void onRetry() {

    }

    abstract public int getContentResId();

    abstract public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public View getLoading() {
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

    public void showLoading() {
        showView(TYPE_LOADING);
    }

    public void showNoInternet() {
        showView(TYPE_NO_INTERNET);
    }

    public void showEmpty() {
        showView(TYPE_EMPTY);
    }

    public void showContent() {
        showView(TYPE_CONTENT);
    }

    /**
     * An unknown type changes nothing, and the title is never touched. For example,
     * showView(TYPE_EMPTY) hides loading, no-internet and content, then shows empty.
     */
    public void showView(int type) {
        View view = mViews.get(type);
        if (view != null) {
            for (int t : mViewTypes) {
                if (t != type) {
                    View v = mViews.get(t);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
            view.setVisibility(View.VISIBLE);
        }
    }
}
