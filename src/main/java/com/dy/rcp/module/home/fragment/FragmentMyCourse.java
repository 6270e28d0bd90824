/*
 * Hosts the my-courses screen: a toolbar with a search action, and a ViewPager of three
 * FragmentMyCourseList pages under tabs. Each onResume checks the Dysso session. With a valid
 * session, the pager is shown and any FragmentLogin child is removed; otherwise the pager is
 * hidden and a FragmentLogin is placed in fragmentContent once. The pager and its pages are built
 * on the first resume with a session and reused after that.
 */
package com.dy.rcp.module.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.aldeza.util.ScreenUtil;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.module.adapter.RcpCommonFragmentViewPagerAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyCourse extends KxBaseFragment {

  private ViewPager mViewPager;
  private KxToolbar mToolbar;
  private TabLayout mTabLayout;
    private List<Fragment>  mList;//存放fragment的容器
    /**
     * Keeps the login prompt from being replaced on every resume while logged out. It is cleared
     * once a session is seen, so a later logout shows the prompt again.
     */
    private boolean mIsShowNotLogin;//是否已经显示了未登录的界面

    @Override
    protected void init() {
        initView();
        initToolbar();
    }

    private void initView(){
        mViewPager= (ViewPager) findViewById(R.id.viewPager);
        mToolbar= (KxToolbar) findViewById(R.id.toolbar);
        mTabLayout= (TabLayout) findViewById(R.id.tabLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
        }
    }

    private void initToolbar(){
        // Required for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);
        // The toolbar becomes the action bar only inside an AppCompatActivity; otherwise the back
        // navigation is not wired.
        if(getActivity()!=null&&getActivity() instanceof AppCompatActivity){
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar.getToolbar());

            mToolbar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回到上级
                    getActivity().finish();
                }
            });
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rcp_menu_search,menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because FragmentHome changes the same window flags.
        setStatusBarColor();
        if(Dysso.isSessionValid())
        {
            mViewPager.setVisibility(View.VISIBLE);
            // Looks up whatever child sits in fragmentContent, and only a FragmentLogin is
            // removed.
            Fragment login = getChildFragmentManager().findFragmentById(R.id.fragmentContent);
            if(login instanceof FragmentLogin){
                getChildFragmentManager().beginTransaction().remove(login).commit();
            }
            mIsShowNotLogin=false;
            // Called on every resume with a session, but it builds pages only the first time
            // because it checks mList.
            intViewPager();

        }else{
            mViewPager.setVisibility(View.GONE);
            if(!mIsShowNotLogin){
                mIsShowNotLogin=true;
                getChildFragmentManager().beginTransaction().replace(R.id.fragmentContent,new FragmentLogin()).commit();

            }

        }

    }
    private void setStatusBarColor(){
        if(Build.VERSION.SDK_INT>=23){
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        if(item.getItemId()==R.id.search){
            // Search opens FragmentMyCourseList with the same "10" argument as the first page.
            Intent intent= KxSearchCommonActivity.getJumpIntent(getContext(),FragmentMyCourseList.newBundle("","10"),"key"
                    ,FragmentMyCourseList.class,getResources().getString(R.string.rcp_search_course_name));
            startActivity(intent);
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void intViewPager() {
        if(mList == null)
        {//只初始化一次
            mList = new ArrayList<>();

            // Page order matters, because the loop below titles the tabs by position 0, 1 and 2.
            mList.add(FragmentMyCourseList.newFragment("","10"));
            mList.add(FragmentMyCourseList.newFragment("","11"));
            mList.add(FragmentMyCourseList.newFragment("","12"));

            FragmentPagerAdapter adapter = new RcpCommonFragmentViewPagerAdapter(getChildFragmentManager(), mList);
            mViewPager.setAdapter(adapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // Titles are assigned after setupWithViewPager has created one tab per page, so this
            // loop must run after that call.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                if(i==0)
                {
                    tab.setText("全部课程");
                }else if(i==1)
                {
                    tab.setText("学习中");
                }else if(i==2)
                {
                    tab.setText("已完成");
                }
            }
        }
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_my_course;
    }

}
