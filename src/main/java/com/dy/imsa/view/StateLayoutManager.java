package com.dy.imsa.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one of several state views (e.g. loading, failed) inside a parent. Each state has a
 * layout; its view is inflated into the parent (on first show when lazy, otherwise as soon as the
 * layout is set) and reported once to the OnFindStateViewListener. A state without a layout hides
 * them all.
 */
public class StateLayoutManager {

    public interface OnFindStateViewListener {
        void onFindStateView(View stateView, int state);
    }

    private final Context mContext;
    private final ViewGroup mParent;
    private final boolean mLazy;
    private final SparseArray<Integer> mLayoutIds = new SparseArray<>();
    private final SparseArray<View> mViews = new SparseArray<>();
    private OnFindStateViewListener mListener;
    private int mCurrentState = -1;

    public StateLayoutManager(Context context, ViewGroup parent, boolean lazy) {
        mContext = context;
        mParent = parent;
        mLazy = lazy;
    }

    public void setOnFindStateViewListener(OnFindStateViewListener listener) {
        mListener = listener;
    }

    public void setViewResourceId(int state, int layoutId) {
        mLayoutIds.put(state, layoutId);
        if (!mLazy) {
            View v = findStateView(state);
            if (v != null && state != mCurrentState) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private View findStateView(int state) {
        View v = mViews.get(state);
        if (v == null) {
            Integer layoutId = mLayoutIds.get(state);
            if (layoutId == null) {
                return null;
            }
            v = LayoutInflater.from(mContext).inflate(layoutId, mParent, false);
            mParent.addView(v);
            mViews.put(state, v);
            if (mListener != null) {
                mListener.onFindStateView(v, state);
            }
        }
        return v;
    }

    public void showState(int state) {
        mCurrentState = state;
        View shown = findStateView(state);
        for (int i = 0; i < mViews.size(); i++) {
            View v = mViews.valueAt(i);
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }
}
