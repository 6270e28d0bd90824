/*
 * A ViewGroup that lets the user drag past either end of its content to reveal a top or bottom
 * view, then triggers a refresh or a load. A single state field ties the parts together. Touch
 * handling moves it from idle to dragging, and release moves it either to executing, which calls
 * OnScrollStatusListener, or to restore. restoreLocation returns it to idle after animating
 * scrollY to 0. Subclasses supply the two views and receive the stage callbacks. The content is
 * the first child that is neither of those views, laid out to fill the container.
 */
package com.aldeza.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Description：下拉刷新、上拉加载的容器
 * <p>
 * 顶部视图放在内容上方，底部视图放在内容下方，由子类提供并在拖动的各阶段得到通知。
 * 内容（布局中的子View）滚到顶后继续下拉即拖出顶部视图，超过顶部视图高度松手触发dropDown()；
 * 滚到底后继续上拉同理触发pullTop()。数据加载完后调用restoreLocation回到原位。
 * 拖动通过滚动本View实现：下拉时scrollY为负，上拉时为正。
 */
public abstract class ActionExecutionView extends ViewGroup {
    /**
     * mState holds one of these values. Only IDLE lets a new drag start, and restoreLocation's
     * delayed steps check for RESTORE, so a newer state overrides them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DROP_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_EXECUTE_DROP_DOWN = 3;
    private static final int STATE_EXECUTE_PULL_UP = 4;
    private static final int STATE_RESTORE = 5;
    /**
     * 拖动距离与手指移动距离之比
     */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATOR_DURATION = 250;

    private View mTopView;
    private View mBottomView;
    private int mState = STATE_IDLE;
    private boolean mBanDropDown;
    private boolean mBanPullUp;
    private boolean mIsDropDown;
    /**
     * 当前拖动是否已越过触发距离
     */
    private boolean mIsOverHalfway;
    /**
     * mDownY is where the current gesture began and is compared with touch slop. mLastY is the
     * previous move's y and drives incremental scrolling.
     */
    private float mDownY;
    private float mLastY;
    private int mTouchSlop;
    private ValueAnimator mAnimator;
    private OnScrollStatusListener mOnScrollStatusListener;
    private OnScrollStatusChangeListener mOnScrollStatusChangeListener;

    public ActionExecutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The top and bottom views are children too, so getContentView finds the content by
        // skipping these two rather than by index.
        mTopView = prepareTopView();
        mBottomView = prepareBottomView();
        addView(mTopView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mBottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return 下拉时显示在内容上方的视图
     */
    protected abstract View prepareTopView();

    /**
     * @return 上拉时显示在内容下方的视图
     */
    protected abstract View prepareBottomView();

    /**
     * 开始下拉
     */
    protected abstract void startDropDown(View view);

    /**
     * 下拉中，还没到触发距离（松手会回弹）
     */
    protected abstract void dropDownHalfway(View view);

    /**
     * 下拉已到触发距离；松手后保持此状态直到restoreLocation
     */
    protected abstract void completeDropDown(View view);

    protected abstract void startPullUp(View view);

    protected abstract void pullUpHalfway(View view);

    protected abstract void completePullUp(View view);

    /**
     * 回到原位后调用
     */
    protected abstract void resetView(View topView, View bottomView);

    public View getTopView() {
        return mTopView;
    }

    public void setBanDropDown(boolean banDropDown) {
        this.mBanDropDown = banDropDown;
    }

    public void setBanPullUp(boolean banPullUp) {
        this.mBanPullUp = banPullUp;
    }

    /**
     * @return 最近一次加载是否由下拉（刷新）触发，上拉加载时为false
     */
    public boolean getIsDropDown() {
        return mIsDropDown;
    }

    public void setOnScrollStatusListener(OnScrollStatusListener onScrollStatusListener) {
        this.mOnScrollStatusListener = onScrollStatusListener;
    }

    public void setOnScrollStatusChangeListener(OnScrollStatusChangeListener onScrollStatusChangeListener) {
        this.mOnScrollStatusChangeListener = onScrollStatusChangeListener;
    }

    /**
     * 不经拖动直接进入下拉刷新状态并通知dropDown()；正在刷新或加载时不重复触发
     */
    public void setCompleteDropDownStatus() {
        // From idle, dragging or a pending restore, any running animation is cancelled. Then the
        // view starts animating to the full top view height and calls dropDown() at once.
        if (mState == STATE_EXECUTE_DROP_DOWN || mState == STATE_EXECUTE_PULL_UP) {
            return;
        }
        cancelAnimator();
        startDropDown(mTopView);
        executeDropDown();
    }

    /**
     * delay毫秒后回到原位
     */
    public void restoreLocation(long delay) {
        // Nothing needs undoing when already idle at rest. Otherwise the state becomes RESTORE at
        // once, which also blocks new drags during the delay.
        if (mState == STATE_IDLE && getScrollY() == 0) {
            return;
        }
        mState = STATE_RESTORE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a refresh started during the delay, the state is no longer RESTORE and this
                // scroll-back is skipped. The same check at animation end, which also runs when
                // the animation is cancelled, keeps resetView from running over a newer state.
                if (mState == STATE_RESTORE) {
                    animateScrollTo(0, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mState == STATE_RESTORE) {
                                mState = STATE_IDLE;
                                resetView(mTopView, mBottomView);
                            }
                        }
                    });
                }
            }
        }, delay);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTopView && child != mBottomView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = getContentView();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        // Top and bottom views are measured at the container's width with unlimited height. Their
        // natural heights then set the drag thresholds.
        int headSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mTopView.measure(widthSpec, headSpec);
        mBottomView.measure(widthSpec, headSpec);
        // With a non-exact height such as wrap_content, the container takes the content's height,
        // or 0 when there is no content.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = content != null ? content.getMeasuredHeight() : 0;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        // The top view sits just above the visible area at negative y and the bottom view just
        // below it. They come into view only when scrollY moves past 0.
        mTopView.layout(0, -mTopView.getMeasuredHeight(), width, 0);
        mBottomView.layout(0, height, width, height + mBottomView.getMeasuredHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollStatusChangeListener != null) {
            // Fires for drag moves and animation frames alike, each time with the new scrollY.
            mOnScrollStatusChangeListener.onScrollChange(t);
        }
    }

    /**
     * 内容（或其中可见的可滚动子View）能否继续向direction方向滚动，-1为向上
     */
    private boolean canScroll(View view, int direction) {
        // Invisible views count as unable to scroll. The search is depth first and stops at the
        // first scrollable descendant, so a nested list that can still scroll blocks the drag even
        // when its parent cannot.
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 手指移动超过touchSlop且内容已滚到头时开始下拉或上拉
     */
    private boolean tryStartDrag(MotionEvent ev) {
        // dy is measured from the down point, not the last move, so the slop applies to the whole
        // gesture. Example: with a slop of 8 px, a 10 px downward move with the content at its top
        // starts a drop-down.
        float dy = ev.getY() - mDownY;
        if (dy > mTouchSlop && !mBanDropDown && !canScroll(getContentView(), -1)) {
            mState = STATE_DROP_DOWN;
            mIsOverHalfway = false;
            mLastY = ev.getY();
            startDropDown(mTopView);
            return true;
        }
        if (dy < -mTouchSlop && !mBanPullUp && !canScroll(getContentView(), 1)) {
            mState = STATE_PULL_UP;
            mIsOverHalfway = false;
            mLastY = ev.getY();
            startPullUp(mBottomView);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the move is intercepted, so the child receives ACTION_CANCEL
                // and later events come to onTouchEvent.
                if (mState == STATE_IDLE && tryStartDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                // Returning true on down keeps the rest of the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_IDLE) {
                    // 没有子View处理触摸时，拖动从这里开始
                    tryStartDrag(event);
                }
                if (mState == STATE_DROP_DOWN) {
                    // Each move adds half the finger delta, and min(0, …) stops a drop-down from
                    // scrolling past rest into the pull-up side. Example: at scrollY -40, a 30 px
                    // downward move gives -40 - 15 = -55.
                    int scrollY = (int) Math.min(0, getScrollY() - (event.getY() - mLastY) * DRAG_RATE);
                    mLastY = event.getY();
                    scrollTo(0, scrollY);
                    // The threshold is reached when the revealed part equals the top view height.
                    // completeDropDown fires once per crossing, while dropDownHalfway fires on
                    // every move below the threshold.
                    boolean over = -scrollY >= mTopView.getMeasuredHeight();
                    if (over != mIsOverHalfway || !over) {
                        mIsOverHalfway = over;
                        if (over) {
                            completeDropDown(mTopView);
                        } else {
                            dropDownHalfway(mTopView);
                        }
                    }
                    return true;
                } else if (mState == STATE_PULL_UP) {
                    // Mirrors the drop-down case, with scrollY kept at or above 0 and measured
                    // against the bottom view height.
                    int scrollY = (int) Math.max(0, getScrollY() - (event.getY() - mLastY) * DRAG_RATE);
                    mLastY = event.getY();
                    scrollTo(0, scrollY);
                    boolean over = scrollY >= mBottomView.getMeasuredHeight();
                    if (over != mIsOverHalfway || !over) {
                        mIsOverHalfway = over;
                        if (over) {
                            completePullUp(mBottomView);
                        } else {
                            pullUpHalfway(mBottomView);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past the threshold starts the action; releasing short of it springs
                // back with no delay. A cancel is treated like a release.
                if (mState == STATE_DROP_DOWN) {
                    if (mIsOverHalfway) {
                        executeDropDown();
                    } else {
                        restoreLocation(0);
                    }
                    return true;
                } else if (mState == STATE_PULL_UP) {
                    if (mIsOverHalfway) {
                        executePullUp();
                    } else {
                        restoreLocation(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // With no drag active, events go to the default View handling.
        return super.onTouchEvent(event);
    }

    private void executeDropDown() {
        mState = STATE_EXECUTE_DROP_DOWN;
        // mIsDropDown records the latest trigger for getIsDropDown. completeDropDown is called
        // again so a start from setCompleteDropDownStatus shows the same view state as a drag.
        mIsDropDown = true;
        completeDropDown(mTopView);
        // Scrolling settles with the whole top view showing and stays there until restoreLocation.
        animateScrollTo(-mTopView.getMeasuredHeight(), null);
        if (mOnScrollStatusListener != null) {
            mOnScrollStatusListener.dropDown();
        }
    }

    private void executePullUp() {
        mState = STATE_EXECUTE_PULL_UP;
        mIsDropDown = false;
        completePullUp(mBottomView);
        // Scrolling settles with the whole bottom view showing and stays there until
        // restoreLocation.
        animateScrollTo(mBottomView.getMeasuredHeight(), null);
        if (mOnScrollStatusListener != null) {
            mOnScrollStatusListener.pullTop();
        }
    }

    private void cancelAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void animateScrollTo(int y, Animator.AnimatorListener listener) {
        cancelAnimator();
        // The animation starts from the current scrollY, so a release mid-drag animates from where
        // the drag left off. Any earlier animation is cancelled first, so two never move scrollY
        // at once.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(ANIMATOR_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    /**
     * 松手触发刷新、加载时回调
     */
    public interface OnScrollStatusListener {
        /**
         * 下拉刷新
         */
        void dropDown();

        /**
         * 上拉加载
         */
        void pullTop();
    }

    /**
     * 滚动位置变化，scrollY小于0表示正在下拉
     */
    public interface OnScrollStatusChangeListener {
        void onScrollChange(int scrollY);
    }
}
