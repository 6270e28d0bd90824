/*
 * Hosts a TabLayout linked to a ViewPager whose pages are ResumeCommonFragment instances, one per
 * status filter. newFragment stores the tab labels and a type in the arguments, and onCreateView,
 * on its first call only, reads them, builds the pages and then replaces the tab titles with the
 * given labels. The order matters: remoteData must run before initFragment because the page list
 * depends on fragmentType, and initTab must come after initFragment because setupWithViewPager
 * creates its own tabs, which initTab then clears.
 */
package com.dy.sso.fragment;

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

import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

public class ResumeListTabFragment extends Fragment {

    public static final String VALUE_TABS = "tabs";
    public static final String VALUE_TYPE = "type";

    public static ResumeListTabFragment newFragment(String[] tabs, int type) {
        ResumeListTabFragment fragment = null;
        // Any type other than 1, 2 or 3 yields null, so callers must handle a null fragment.
        if (type == 2
                || type == 1
                || type == 3) {
            fragment = new ResumeListTabFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray(VALUE_TABS, tabs);
            bundle.putInt(VALUE_TYPE, type);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    class ResumeViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<ResumeCommonFragment> mList;

        public ResumeViewPagerAdapter(FragmentManager fm, List<ResumeCommonFragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page instances rather than creating pages on demand.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

    }

    private View contentView;
    private String[] tabs;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ResumeViewPagerAdapter mAdapter;
    private int fragmentType;
    List<ResumeCommonFragment> mListFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its pages are built once per fragment instance and reused on later calls.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_resume_list_tab, null);
            initView();
            remoteData();
            initFragment();
            initTab();
        }
        return contentView;
    }


    private void initFragment() {
        mListFragment = new ArrayList<>();
        // Type 3 passes newFragment but gets no pages, so its pager is empty; types 1 and 2 get
        // seven pages, with an empty string as the status of the first, unfiltered page.
        if (fragmentType == 2 || fragmentType == 1) {
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, ""));//全部
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "waiting"));//待处理
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "agree"));//已同意面试
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "refuse"));//不合适
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "overdue"));//已过期
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "success"));//已录取
            mListFragment.add(ResumeCommonFragment.newFragment(fragmentType, "fail"));//未录取
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new ResumeViewPagerAdapter(getChildFragmentManager(), mListFragment);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTab() {
        // With null or empty labels, the tabs made by setupWithViewPager stay, titled by the
        // adapter's default getPageTitle.
        if (tabs == null || tabs.length == 0)
            return;

        // Labels map to pages by position, so tabs[0] names the unfiltered page, tabs[1] the
        // "waiting" page, and so on.
        tabLayout.removeAllTabs();

        for (String tab : tabs) {
            TabLayout.Tab item = tabLayout.newTab().setText(tab);
            tabLayout.addTab(item);
        }
    }

    private void remoteData() {
        // Assumes the arguments set by newFragment are present.
        tabs = getArguments().getStringArray(VALUE_TABS);
        fragmentType = getArguments().getInt(VALUE_TYPE);
    }

    private void initView() {
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
    }


}
