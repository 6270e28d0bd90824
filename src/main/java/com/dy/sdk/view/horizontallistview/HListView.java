/*
 * Lays out one view per adapter item in a single horizontal LinearLayout inside the scroll view.
 * The DataSetObserver rebuilds the whole row on every adapter change, and each rebuild wires fresh
 * click listeners to performItemClick. setSelection scrolls an item into view, or remembers the
 * position until a rebuild has enough items.
 */
package com.dy.sdk.view.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：adapter 的每一项从左到右排一行，数据变化时整行重建；点一项回调 OnItemClickListener。
 * Meant for short lists (e.g. chosen users), so item views are not recycled.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    /**
     * A position requested before it existed; -1 when nothing is waiting.
     */
    private int mPendingSelection = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Once replaced, the old adapter no longer triggers rebuilds.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    private void rebuild() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // convertView is always null, so the adapter creates a fresh view each time.
            View child = mAdapter.getView(i, null, mContainer);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each loop step, while the id is read from the
                    // adapter at tap time.
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            mContainer.addView(child);
        }
        // Retries a selection that arrived before these items existed.
        if (mPendingSelection >= 0) {
            setSelection(mPendingSelection);
        }
    }

    /**
     * Scrolls so that the item at position is in sight.
     */
    @Override
    public void setSelection(final int position) {
        // Out-of-range positions are stored so that rebuild can retry them.
        if (position < 0 || position >= mContainer.getChildCount()) {
            mPendingSelection = position;
            return;
        }
        mPendingSelection = -1;
        // Posted so the scroll runs after layout, when the child's edges are known. The count is
        // checked again because the row may have been rebuilt in between.
        post(new Runnable() {
            @Override
            public void run() {
                if (position < mContainer.getChildCount()) {
                    View child = mContainer.getChildAt(position);
                    int x = child.getRight() - getWidth();
                    // Scrolls only as far as needed. With width 300, a child at 500..600 and
                    // scroll 0 gives 300, which right-aligns the child. A child at 100..200 with
                    // scroll 250 gives 100, which left-aligns it. A child already in view leaves
                    // the scroll unchanged.
                    smoothScrollTo(Math.max(0, Math.max(x, Math.min(getScrollX(), child.getLeft()))), 0);
                }
            }
        });
    }
}
