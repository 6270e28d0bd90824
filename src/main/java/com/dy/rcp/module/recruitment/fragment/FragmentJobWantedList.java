/*
 * Shows a tab strip over a pager of job-wanted pages, one FragmentJobWanted per status filter, for
 * list type 1 or 2. newFragment stores the tab titles and the type in the arguments. On the first
 * onCreateView the layout is inflated, views are bound, arguments are read, the seven pages and
 * their adapter are built and tied to the TabLayout, and finally the tabs are replaced by the
 * supplied titles. remoteData must run before initFragment, because the pages are built from
 * mFragmentType.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentJobWantedList extends Fragment {

    public static final String KEY_TABS="tabs";

    public static final String KEY_TYPE="type";

    private TabLayout mTabLayout;

    private ViewPager mViewPager;

    private View mContentView;

    private String[] mTabs;

    private int mFragmentType;

    private JobWantedPagerAdapter mAdapter;

    private List<FragmentJobWanted> mListFragment;

    /**
     * Returns null for any type other than 1 or 2, so callers must check the result before adding
     * it; the tabs array is stored as given, null included.
     */
    public static FragmentJobWantedList newFragment(String[] tabs,int type){
        FragmentJobWantedList fragmentJobWantedList=null;
        if(type==1||type==2){
            fragmentJobWantedList=new FragmentJobWantedList();
            Bundle bundle=new Bundle();
            bundle.putStringArray(KEY_TABS,tabs);
            bundle.putInt(KEY_TYPE,type);
            fragmentJobWantedList.setArguments(bundle);
        }
        return fragmentJobWantedList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so the whole build runs only on the first call and later
        // calls hand back the same view with its existing pages.
        if(mContentView==null){
            mContentView= inflater.inflate(R.layout.rcp_fragment_job_wanted_list_layout,null);
            initView();
            remoteData();
            initFragment();
            initTab();
        }
        return mContentView;
    }

    private void initView(){
        mTabLayout=(TabLayout) mContentView.findViewById(R.id.tabLayout);
        mViewPager=(ViewPager) mContentView.findViewById(R.id.viewPager);
    }

    private void remoteData(){
        mTabs=getArguments().getStringArray(KEY_TABS);
        mFragmentType=getArguments().getInt(KEY_TYPE);
    }

    private void initFragment(){
        mListFragment=new ArrayList<>();
        // Any other type leaves the list empty, giving a pager with no pages; the empty status
        // string is the first page, followed by the six named statuses in a fixed order.
        if(mFragmentType==1||mFragmentType==2){//全部
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType, ""));
            //待处理
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"waiting"));
            //同意
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"agree"));
            //拒绝
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"refuse"));
            //过期
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"overdue"));
            //成功
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"success"));
            //失败
            mListFragment.add(FragmentJobWanted.newFragment(mFragmentType,"fail"));
        }
        // Child fragment manager is used because the pages are nested inside this fragment.
        mAdapter=new JobWantedPagerAdapter(getChildFragmentManager(),mListFragment);
        mViewPager.setAdapter(mAdapter);
        // JobWantedPagerAdapter does not override getPageTitle, so the tabs created here carry no
        // text until initTab replaces them.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Titles are matched to pages only by position: the first title labels the "" page, the second
     * the "waiting" page, and so on; with a null or empty array the untitled tabs from
     * setupWithViewPager are kept.
     */
    private void initTab(){
        if(mTabs==null||mTabs.length==0){
            return;
        }
        mTabLayout.removeAllTabs();
        for(String tabName:mTabs){
            TabLayout.Tab tab = mTabLayout.newTab().setText(tabName);
            mTabLayout.addTab(tab);
        }
    }

    /**
     * Serves the prebuilt list, so getItem hands back the same instance for a position each time,
     * and getCount is fixed by the list size (seven, or zero for an unsupported type).
     */
    public class JobWantedPagerAdapter extends FragmentStatePagerAdapter {

        private List<FragmentJobWanted> mList;

        public JobWantedPagerAdapter(FragmentManager fm,List<FragmentJobWanted> list) {
            super(fm);
            this.mList=list;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }


}
