/*
 * Builds the home tab: a pull-to-refresh list loaded from loadPage, a search header that opens the
 * course search screen, and a header card whose background and status bar style follow the scroll
 * position. OnMScrollListener adds up the scroll in mTotalDy. Once its size reaches mUpDistance,
 * the header turns opaque, the divider shows and the status bar gets dark icons; below that, all
 * three revert. Scroll state also drives a carousel through HandleMsg marks: it stops while
 * scrolling and restarts only when the list is idle near the top.
 */
package com.dy.rcp.module.home.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.util.ScreenUtil;
import com.aldeza.view.ActionExecutionView;
import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.adapter.helper.HomeEntityToListHelper;
import com.dy.rcp.module.search.fragment.FragmentCoursesSearch;
import com.dy.rcp.module.search.fragment.FragmentSearchPromptedList;
import com.dy.rcp.module.search.util.HotTagsUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class FragmentHome extends Fragment implements View.OnClickListener,ActionExecutionView.OnScrollStatusChangeListener{

    private View mRootView;
    private View mHeadLine;//标题线
    private View mHeadLayout;//搜索框
    private KxDataSwipeRefreshLayout mRefreshLayout;
    private EditText mEdInput;
    private View mHeadCard;//用于处理内容上滑盖住标题
    private Drawable mHeadLayoutBackDrawable;
    /**
     * 50dp converted to pixels by ScreenUtil.dip2px in init.
     */
    private int mUpDistance;//上滑超过此距离后标题栏变为不透明
    /**
     * Running sum of the negated dy values from onScrolled, starting at 0 at the top of the list.
     * Only its absolute value is compared with mUpDistance.
     */
    private int mTotalDy=0;
    @Override
    @Nullable
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // The root view is cached across onCreateView calls, so view setup and the first page
        // request run once per fragment instance.
        if(mRootView==null) {
            mRootView = inflater.inflate(R.layout.rcp_fragment_home_layout,null);
            HotTagsUtil.init();//初始化热门搜索
            intView();
            init();
            initListener();

        }
        return mRootView;
    }


    protected void intView()
    {
        mHeadLine=mRootView.findViewById(R.id.headLine);
        mHeadLayout= mRootView.findViewById(R.id.headLayout);
        mRefreshLayout= (KxDataSwipeRefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        mEdInput= (EditText) mHeadLayout.findViewById(R.id.toolbarInput);
        mHeadCard=mRootView.findViewById(R.id.headCard);
        // On API 21 and above, the refresh header and the head card are padded by the status bar
        // height so their content starts below it.
        if (Build.VERSION.SDK_INT >= 21) {
            mRefreshLayout.getRefreshLayout().getTopView().setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
            mHeadCard.setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
        }
    }

    protected void init()
    {
        mEdInput.setHint(getString(R.string.rcp_search_interest_course));
        // Not focusable, so a tap goes to onClick and opens the search screen instead of raising
        // the keyboard.
        mEdInput.setFocusable(false);
        // This drawable starts at alpha 0, and onScrolled switches it between 0 and 255.
        mHeadLayoutBackDrawable= mHeadCard.getBackground();
        mHeadLayoutBackDrawable.setAlpha(0);
        mUpDistance= ScreenUtil.dip2px(getContext(),50);

        HttpDataGet<LoadPageEntity> dataGet= RcpApiService.getApi().loadPage();
        FragmentHomeAdapter mAdapter=new FragmentHomeAdapter(getContext());
        // The refresh layout owns loading: it runs the loadPage request, converts the result
        // through HomeEntityToListHelper and fills FragmentHomeAdapter. run starts the first load.
        mRefreshLayout.init(mAdapter,dataGet,new HomeEntityToListHelper());
        mRefreshLayout.run();
    }

    private void initListener()
    {
        mHeadLayout.setOnClickListener(this);
        mEdInput.setOnClickListener(this);
        mRefreshLayout.getRefreshLayout().setOnScrollStatusChangeListener(this);
        // This listener sits on the RecyclerView itself and supplies the dy values and scroll
        // states that drive the header and carousel logic.
        mRefreshLayout.getRecyclerView().addOnScrollListener(new OnMScrollListener());//自定义滚动监听
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.headLayout||id==R.id.toolbarInput)
        {
            // Opens the shared search activity with FragmentCoursesSearch for results,
            // FragmentSearchPromptedList for suggestions, and the hot tags prepared by
            // HotTagsUtil.init.
            Bundle bundle= FragmentCoursesSearch.newBundle("price","-time","","{}","");
            startActivity(KxSearchCommonActivity.getJumpIntent(getContext(),bundle,"key",
                    FragmentCoursesSearch.class,getContext().getString(R.string.rcp_search_interest_course),"FragmentCoursesSearchHome",
                    FragmentSearchPromptedList.class,null, (ArrayList) HotTagsUtil.getHotTags()));
        }
    }

    @Override
    public void onScrollChange(int scrollY) {
        //下拉时遮住状态栏。下拉状态可以滚动到负位置（即scrollY<0）
        if(scrollY<0){//下拉动画正在动
            if(mHeadCard.getAlpha()!=0)
            mHeadCard.setAlpha(0);
        }else{
            if(mHeadCard.getAlpha()!=1)
            mHeadCard.setAlpha(1);
        }
    }

    /**
     * 设置为非透明效果，并且为黑色字
     */
    private void setUnTransparentStatusBar(){
        // Below API 23 nothing changes. The flags replace the window's whole system UI visibility
        // rather than being merged into it.
        if(Build.VERSION.SDK_INT>=23){
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 设置为透明效果，并且字为白色
     */
    private void setTransparentStatusBar(){
        if(Build.VERSION.SDK_INT>=23){
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 设置状态栏  亮色（字黑色） 或 暗色（字白色） 模式适用于Android6.0以上
     * @param bDark true设置成亮色； false:设置成暗色
     */
    public static void setStatusBarMode(Activity activity, boolean bDark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            if (null != decorView) {
                // Reads the current flags and toggles only the light-status-bar bit, so all other
                // flags stay as they are.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        stopCarouse();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The carousel is stopped on resume and restarts only through startCarouse after a scroll
        // settles near the top. The status bar is reapplied because the window flags are shared
        // with screens such as FragmentMyCourse, which sets its own.
        stopCarouse();
        setStatusBarStatus();
    }

    private void setStatusBarStatus()
    {
         if(Math.abs(mTotalDy)>=mUpDistance){
            setUnTransparentStatusBar();
        }else{
            setTransparentStatusBar();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void startCarouse()
    {
        // Example: with mUpDistance at 150px, an mTotalDy of -200 keeps the carousel stopped while
        // the header is opaque, and -100 restarts it.
        if(Math.abs(mTotalDy)<mUpDistance)
        {
                HandleMsg.handleMark("carouseStart");
        }
    }
    public void stopCarouse()
    {
        HandleMsg.handleMark("carouseStop");
    }

    /**
     * 滚动监听
     */
    class OnMScrollListener extends RecyclerView.OnScrollListener{
        /**
         * Makes stopCarouse fire once per gesture even though the state passes from dragging to
         * settling; reset when scrolling goes idle.
         */
        private boolean mIsScrollSet=false;//是否已经处理了开始滚动的消息
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            /*view.SCROLL_STATE_DRAGGING 刚开始滚动  value=1
           view.SCROLL_STATE_SETTLING 开始惯性滚动  value=2
          view.SCROLL_STATE_IDLE 空闲状态（停止滚动）  value=0
          重置状态
            */
            if(newState==RecyclerView.SCROLL_STATE_IDLE){
                startCarouse();
                mIsScrollSet=false;
            }else if((newState==RecyclerView.SCROLL_STATE_DRAGGING||newState==RecyclerView.SCROLL_STATE_SETTLING)
                    &&!mIsScrollSet)
            {
                mIsScrollSet=true;
                stopCarouse();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: scrolling 120px down the list and then 30px back gives mTotalDy = -90, and
            // Math.abs makes it 90.
            mTotalDy=mTotalDy-dy;
            int sDy=Math.abs(mTotalDy);
            int alpha;
            // The switch is binary, not a fade: alpha is 0 below the threshold and 255 at or
            // beyond it.
            if(sDy>=mUpDistance)
            {
                alpha=255;
            }else{
                alpha=0;
            }
            if(alpha==255){
                mHeadLine.setVisibility(View.VISIBLE);
                setUnTransparentStatusBar();
            }else{
                mHeadLine.setVisibility(View.GONE);
                setTransparentStatusBar();
            }
            mHeadLayoutBackDrawable.setAlpha(alpha);
        }
    }

}
