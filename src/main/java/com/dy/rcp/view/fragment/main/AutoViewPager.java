/*
 * Shows a ViewPager of images with a row of dot indicators under it, and can advance its pages by
 * itself. The constructor inflates the layout, fills the pager with three built-in drawables and
 * builds one dot per page; updateDatas later swaps in other pages. A single-thread scheduled
 * executor runs ScrollTask, which moves currentIndex back and forth between the two ends and posts
 * the index to a Handler that sets the pager page. onResume starts this schedule and onPause shuts
 * the executor down, so the host should call them in pairs from its lifecycle. Page changes and
 * dot taps both end in updatePoints, which disables the dot of the page being shown.
 */
package com.dy.rcp.view.fragment.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dy.rcp.view.adapter.AdvViewPagerAdapter;
import com.dy.rcpsdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cny.awf.view.ImageView;

public class AutoViewPager extends FrameLayout implements IAutoViewPagerAction, ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context mContext;
    private ViewPager vp_ad;
    private LinearLayout lin_vp_bottom_point;
    private AdvViewPagerAdapter advViewPagerAdapter;

    /**
     * Drawables for the initial pages; initvp_ad makes one centre-cropped image per entry.
     */
    private int pics[] = {R.drawable.adv_img_1, R.drawable.adv_img_2, R.drawable.adv_img_3};

    private List<View> pointViews = new ArrayList<>();

    /**
     * Written on the executor thread inside ScrollTask. It counts scroll steps only: neither a
     * manual swipe nor a dot tap changes it.
     */
    private int currentIndex = 0;       //自动轮播 当前播放图片索引


    private boolean isAutoScroll = true;//是否自动轮播
    private ScrollTask scrollTask;
    private ScheduledExecutorService scheduledExecutorService;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int curPos = msg.what;
            //设置viewpager当前的索引::自动顺序滚动
            vp_ad.setCurrentItem(curPos);
        }
    };


    private ArrayList<View> views;
    /**
     * Direction of the auto scroll: true moves toward lower indexes.
     */
    private boolean shiftLeft = false;
    private IAutoViewPagerAction.OnItemClickCallback itemClickListener;


    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        initvp_ad();
        initAutoScroll();
    }

    public AutoViewPager(Context context) {
        this(context, null);
    }

    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragmentmain_list_header_viewpager, this);
        vp_ad = (ViewPager) rootView.findViewById(R.id.adv_viewpager);
        lin_vp_bottom_point = (LinearLayout) rootView.findViewById(R.id.lin_vp_bottom_point);
    }

    private void initAutoScroll() {
        if (scrollTask == null) {
            scrollTask = new ScrollTask();
        }
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * 自动轮播的滚动方向
     */
    private void changeOrientation() {
        // Turns the direction at the ends so the pager goes back and forth instead of wrapping.
        // With three pages the indexes run 0,1,2,1,0,1: at 2, the last index, shiftLeft becomes
        // true; at 0 it becomes false; in the middle the previous direction is kept.
        if (currentIndex == views.size() - 1) {
            shiftLeft = true;
        } else if (currentIndex <= 0) {
            shiftLeft = false;
        } else if (currentIndex >= advViewPagerAdapter.getCount()) {
            shiftLeft = true;
            currentIndex = getCurrentPosition();
        }
    }

    private void setCurView(int position) {
        // Bounded by the dot count, because the position comes from a dot's id.
        if (position < 0 || position >= pointViews.size()) {
            return;
        }
        vp_ad.setCurrentItem(position);
    }

    private void initvp_ad() {
        // This same list object is handed to the adapter and later returned by getViews.
        views = new ArrayList<>();
        advViewPagerAdapter = new AdvViewPagerAdapter(mContext, views);

        // 初始化图片资源
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(mParams);
            // 防止图片不能填满屏幕
            iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(pics[i]);
            views.add(iv);
        }


        vp_ad.setAdapter(advViewPagerAdapter);
        // 设置页面切换时的监听器
        vp_ad.setOnPageChangeListener(this);
        // Three dots, to match the three drawables in pics.
        getPointViewList(3, currentIndex);

    }


    /**
     * Rebuilds the dot row from scratch. It makes count dots with ids 0 to count-1, each
     * clickable, and disables the one at currentIndex to mark the shown page. onClick turns the id
     * back into a page index.
     */
    private void getPointViewList(int count, int currentIndex) {
        if (null == pointViews) {
            pointViews = new ArrayList<>();
        }
        pointViews.clear();
        lin_vp_bottom_point.removeAllViews();
        for (int i = 0; i < count; i++) {
            android.widget.ImageView dotIv = new android.widget.ImageView(mContext);
            dotIv.setId(i);
            dotIv.setPadding(8, 0, 8, 0);
            dotIv.setOnClickListener(this);
            dotIv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            dotIv.setImageResource(R.drawable.point);
            if (currentIndex == i) {
                dotIv.setEnabled(false);
            } else {
                dotIv.setEnabled(true);
            }
            pointViews.add(dotIv);
            lin_vp_bottom_point.addView(dotIv);
        }
    }


    /**
     * 根据当前位置刷新dots
     */
    private void updatePoints(int curPos) {
        if (null == pointViews) return;
        // An out-of-range position, such as a pager with more pages than dots, leaves every dot as
        // it was.
        if (curPos < 0 || curPos > pointViews.size() - 1) {
            return;
        }
        for (int i = 0; i < pointViews.size(); i++) {
            if (curPos == i) {
                pointViews.get(i).setEnabled(false);
            } else {
                pointViews.get(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // 更新dots
        updatePoints(position);
    }

    @Override
    public void onClick(View v) {
        // 根据ImageView的id来切换页面
        int idPos = v.getId();
        setCurView(idPos);
        updatePoints(idPos);
    }

    @Override
    public void onResume() {
        // Nothing is scheduled while auto scroll is off. A shut-down executor cannot accept new
        // tasks, so after onPause a fresh one is created here. The first step comes 2 seconds
        // after resuming, then one every 3 seconds.
        if (isAutoScroll && null != scheduledExecutorService) {
            if (scheduledExecutorService.isShutdown()) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, 2, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        if (null == scheduledExecutorService) {
            return;
        }
        // shutdown stops further runs of the periodic task. The executor object is kept so that
        // onResume can see it is shut down and replace it.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void updateDatas(ArrayList<View> list) {
        // Stops the scroll task while the page list changes and restarts it afterwards, so no
        // scroll step runs while the views and dots are being swapped. The dot row is rebuilt only
        // when the page count differs.
        onPause();
        views = list;
        if (pointViews.size() != list.size()) {
            getPointViewList(list.size(), currentIndex);
        }
        advViewPagerAdapter.refresh(views);
        onResume();
    }

    @Override
    public ArrayList<View> getViews() {
        return views;
    }

    @Override
    public void setItemClickListener(OnItemClickCallback listener) {
        this.itemClickListener = listener;
        advViewPagerAdapter.setItemClickListener(itemClickListener);
    }

    @Override
    public void setScrollDuration(int duration) {
        //初始化ViewPager滚动速度控制
        if (mScroller == null) {
            // Created lazily on the first call. Its constructor installs it into vp_ad, so later
            // calls only change the duration.
            mScroller = new MVPScroller(mContext, vp_ad);
        }
        mScroller.setScrollDuration(duration);
    }

    @Override
    public void setIsAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    @Override
    public void setCurrentItem(int position) {
        // Out-of-range positions are ignored rather than passed to the pager.
        if (position >= 0 && position < advViewPagerAdapter.getCount()) {
            vp_ad.setCurrentItem(position);
        }
    }

    //获取当前item位置
    @Override
    public int getCurrentPosition() {
        return advViewPagerAdapter.getCurrentPos();
    }

    @Override
    public void setIsShowBottomPoint(boolean isShowBottomPoint) {
        if (isShowBottomPoint) {
            lin_vp_bottom_point.setVisibility(LinearLayout.VISIBLE);
        } else {
            lin_vp_bottom_point.setVisibility(LinearLayout.GONE);
        }
    }

    protected MVPScroller mScroller;

    /**
     * Runs on the executor thread. It takes the vp_ad lock, picks the direction, moves
     * currentIndex one step and hands the new index to handler, which changes the page on the
     * handler's thread.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            if (isAutoScroll) {
                synchronized (vp_ad) {
                    changeOrientation();
                    if (shiftLeft) {
                        currentIndex--;
                    } else {
                        currentIndex++;
                    }
                    Message msg = new Message();
                    msg.what = currentIndex;
                    handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Scroller that ignores any duration it is given and always uses scrollDuration, in
     * milliseconds. Once installed in a ViewPager, the page-change animations the pager starts
     * with it therefore run for a fixed time.
     */
    public static class MVPScroller extends Scroller {

        public MVPScroller(Context context, ViewPager viewPager) {
            super(context);
            setScroll(viewPager);
        }

        /**
         * 调整速度
         */
        private int scrollDuration = 250;

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        /**
         * 获取ViewPager的mScroller属性 并且设置自定义Scroller
         *
         * @param viewpager
         */
        private void setScroll(ViewPager viewpager) {
            // 获取 mScroller 属性
            try {
                // ViewPager keeps its scroller in a private field, so it is replaced by
                // reflection. If the field is missing or not accessible, the error is printed and
                // the pager keeps its own scroller, so the duration setting has no effect.
                Field scrollField = ViewPager.class.getDeclaredField("mScroller");
                scrollField.setAccessible(true);
                scrollField.set(viewpager, this);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
