/*
 * Wraps whatever adapter is set in MenuAdapter, which places each row's view inside a
 * SwipeItemLayout: a horizontal scroller holding the content at full list width followed by the
 * menu buttons, so swiping left scrolls the buttons into view. The layouts share mOpenedItem with
 * the list. A release past half the menu width opens a row and records it; a press on another row
 * or closeMenu closes it, and binding the row to a position resets it closed. On rows that can
 * slide, a tap that starts with the row closed is raised as a list item click.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.sdk.bean.SwipeMenu;
import com.dy.sdk.bean.SwipeMenuItem;
import com.dy.sdk.feature.SwipeMenuCreator;

/**
 * 可侧滑出菜单的下拉刷新列表。每一行左滑露出 SwipeMenuCreator 建好的菜单，松手时按滑过的距离打开或收起；
 * 同一时间只有一行打开。With a BaseSwipListAdapter, getSwipEnableByPosition decides which rows slide.
 */
public class SwipeMenuListView extends Pull2RefreshListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The one row currently scrolled open, or null; set on release and cleared by closeMenu, by
     * rebinding in getView, or by a release that closes the row.
     */
    private SwipeItemLayout mOpenedItem;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter goes through MenuAdapter, so getAdapter returns the wrapper and
        // getWrappedAdapter gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 收起打开的菜单
     */
    public void closeMenu() {
        if (mOpenedItem != null) {
            mOpenedItem.close(true);
            mOpenedItem = null;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true keeps the menu open; false closes it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only layouts built here are reused: the caller's adapter gets the old content view
            // back for its own recycling.
            SwipeItemLayout layout = convertView instanceof SwipeItemLayout ? (SwipeItemLayout) convertView : null;
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            if (layout == null) {
                // The menu is built once per layout and kept across positions, so SwipeMenuCreator
                // has no position to work from.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeItemLayout(getContext(), menu);
            }
            layout.setContentView(content);
            layout.setPosition(position);
            // Rows slide unless the adapter is a BaseSwipListAdapter that disables this position.
            layout.setSwipEnable(!(mAdapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
            // A recycled layout now shows another position, so it stops counting as open and is
            // snapped shut without animation.
            if (layout == mOpenedItem) {
                mOpenedItem = null;
            }
            layout.close(false);
            return layout;
        }

        /**
         * These methods forward to the wrapped adapter, so counts, ids, view types and observers
         * stay its own.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the content as wide as the list, followed by the menu buttons.
     */
    private class SwipeItemLayout extends HorizontalScrollView {
        /**
         * mRow is the scroller's single child; the content is inserted at index 0, and mMenuLayout
         * stays after it.
         */
        private final LinearLayout mRow;
        private final LinearLayout mMenuLayout;
        private final SwipeMenu mMenu;
        private View mContentView;
        private int mPosition;
        private boolean mSwipEnable = true;
        /**
         * Finger travel in px beyond which a press stops counting as a tap.
         */
        private final int mTouchSlop;
        private float mDownX;
        private boolean mTap;

        SwipeItemLayout(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            mRow = new LinearLayout(context);
            mRow.setOrientation(LinearLayout.HORIZONTAL);
            addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMenuLayout = new LinearLayout(context);
            mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                // Each button takes the width its SwipeMenuItem gives, so the menu width, and thus
                // the distance to open, is the sum of those widths.
                mMenuLayout.addView(createMenuButton(context, menu.getMenuItem(i), i),
                        new LinearLayout.LayoutParams(menu.getMenuItem(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mRow.addView(mMenuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private View createMenuButton(Context context, SwipeMenuItem item, final int index) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            if (item.getBackground() != null) {
                button.setBackgroundDrawable(item.getBackground());
            }
            if (item.getIcon() != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, the row closes after any button tap; mPosition is the
                    // position last bound in getView.
                    boolean keepOpen = mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    if (!keepOpen) {
                        close(true);
                    }
                }
            });
            return button;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View content) {
            // Binding the same view again does nothing, so a recycled content view is not removed
            // and re-added.
            if (content == mContentView) {
                return;
            }
            if (mContentView != null) {
                mRow.removeView(mContentView);
            }
            mContentView = content;
            // The content is as wide as this row, or as the list before the row has been laid out,
            // so it fills the visible area and the menu starts off-screen.
            mRow.addView(content, 0, new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth()
                    : SwipeMenuListView.this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setPosition(int position) {
            mPosition = position;
        }

        void setSwipEnable(boolean swipEnable) {
            mSwipEnable = swipEnable;
        }

        void close(boolean smooth) {
            if (smooth) {
                smoothScrollTo(0, 0);
            } else {
                scrollTo(0, 0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Keeps the content exactly as wide as the row on every measure, for example after
            // rotation, so the menu stays just outside the visible area.
            if (mContentView != null && width > 0 && mContentView.getLayoutParams().width != width) {
                mContentView.getLayoutParams().width = width;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Rows that can't slide, or whose menu is empty, let touches pass to the content and
            // the list.
            if (!mSwipEnable || mMenu.getMenuItems().isEmpty()) {
                return false;
            }
            // A press on any other row closes the open one first, so at most one row stays open.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && mOpenedItem != null && mOpenedItem != this) {
                closeMenu();
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mSwipEnable || mMenu.getMenuItems().isEmpty()) {
                return false;
            }
            // HorizontalScrollView does the dragging itself; the code below adds only the tap,
            // pressed-state and snap logic.
            boolean handled = super.onTouchEvent(ev);
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                // A gesture counts as a tap only if it starts on a fully closed row, so touching
                // an open row never fires an item click.
                mTap = getScrollX() == 0;
            } else if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mTap = false;
            }
            if (mContentView != null) {
                // Shows the content as pressed while a tap is still possible, and clears it on
                // release or cancel.
                mContentView.setPressed(mTap && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            }
            // This scroller takes the touch, so the list item click is raised here, for valid and
            // enabled positions only.
            if (action == MotionEvent.ACTION_UP && mTap) {
                int pos = SwipeMenuListView.this.getPositionForView(this);
                if (pos != SwipeMenuListView.INVALID_POSITION && SwipeMenuListView.this.getAdapter().isEnabled(pos)) {
                    SwipeMenuListView.this.performItemClick(this, pos, SwipeMenuListView.this.getItemIdAtPosition(pos));
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTap = false;
                int menuWidth = mMenuLayout.getWidth();
                // Snap rule: with a 160 px menu, a release at scrollX 81 opens the menu fully and
                // records this row, while 80 or less closes it.
                if (getScrollX() > menuWidth / 2) {
                    smoothScrollTo(menuWidth, 0);
                    mOpenedItem = this;
                } else {
                    smoothScrollTo(0, 0);
                    if (mOpenedItem == this) {
                        mOpenedItem = null;
                    }
                }
                // Returning true after snapping keeps the release from being handled anywhere
                // else.
                return true;
            }
            return handled;
        }
    }
}
