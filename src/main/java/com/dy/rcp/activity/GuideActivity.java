/*
 * Shows the first-run guide as a ViewPager of GuideFragment pages, built on demand by a
 * FragmentPagerAdapter. Each page gets its position and the total page count as arguments.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.view.fragment.GuideFragment;
import com.dy.rcpsdk.R;

/**
 * 首次启动的引导页：三页GuideFragment左右滑动，最后一页的按钮或跳过按钮进入主界面
 * （由GuideFragment按登录身份打开老师端或学生端，并带上通知栏的extras）
 */
public class GuideActivity extends BaseActivity {
    /**
     * 引导页数
     */
    private static final int PAGE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpui_activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.rcpui_guide_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
                // position, so the arguments are set on each new instance here. For example, with
                // 3 pages, position 2 is the last.
                GuideFragment fragment = new GuideFragment();
                fragment.setArguments(GuideFragment.getArgumentsData(position, PAGE_COUNT));
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }
}
