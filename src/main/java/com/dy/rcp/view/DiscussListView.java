/*
 * List view that installs its own scroll listener in the constructor and forwards each scroll
 * callback to an onMScrollChanged listener. It also stores the first visible position on every
 * scroll.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class DiscussListView   extends ListView {



    public DiscussListView(Context context) {
       this(context,null);
    }

    public DiscussListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView holds one scroll listener, so calling setOnScrollListener from outside
        // replaces this one and stops all forwarding; setOnMScrollChanged is the way to receive
        // these events.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(onMScrollChanged !=null){
                    onMScrollChanged.onScrollStateChanged(view,scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored even with no listener attached, so the value stays current.
                DiscussListView.this.mFirstVisibleItem=firstVisibleItem;
                if(onMScrollChanged !=null){
                    // onMSroll receives the first visible item's position, not a pixel offset, and
                    // runs before the full onScroll callback.
                    onMScrollChanged.onMSroll(firstVisibleItem);
                    onMScrollChanged.onScroll(view,  firstVisibleItem,  visibleItemCount,  totalItemCount);
                }
            }
        });
    }
    int mFirstVisibleItem;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**设置滑动接口
     * @param onMScrollChanged
     */
    public void setOnMScrollChanged(onMScrollChanged onMScrollChanged) {
        this.onMScrollChanged = onMScrollChanged;
    }

    /**
     * Null until setOnMScrollChanged is called; each forward checks for null, so scrolling works
     * without it.
     */
    onMScrollChanged onMScrollChanged;

    public interface onMScrollChanged{
        /**滑动发生改变的方法
         * @param t
         */
        void onMSroll(int t);

        /**状态改变的方法
         * @param view
         * @param scrollState
         */
        void onScrollStateChanged(AbsListView view, int scrollState);

        /**滑动的时候调用
         * @param view
         * @param firstVisibleItem
         * @param visibleItemCount
         * @param totalItemCount
         */
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);
    }

}
