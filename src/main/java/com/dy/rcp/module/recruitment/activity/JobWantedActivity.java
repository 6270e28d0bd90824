/*
 * Splits job seeking into two ViewPager pages. One list is built with type 1 and the invitation
 * tab names, the other with type 2 and the delivery box tab names. A RadioGroup drives the pager,
 * and each checked button jumps straight to its page. onCreate binds views before registering the
 * listener and building the adapter, because both need the views that were found.
 */
package com.dy.rcp.module.recruitment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.recruitment.fragment.FragmentJobWantedList;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 求职：面试邀请与投递箱
 */
public class JobWantedActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_job_wanted);
        initView();
        initListener();
        init();
    }

    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void init() {
        // Each page gets its own array of sub-tab names plus a numeric type, 1 or 2, that
        // FragmentJobWantedList receives alongside it.
        String[] dropBoxTabs = getResources().getStringArray(R.array.rcp_array_delivery_box);

        FragmentJobWantedList invitationFragment = FragmentJobWantedList.newFragment(getResources().getStringArray(R.array.rcp_array_invitation), 1);
        FragmentJobWantedList dropBoxFragment = FragmentJobWantedList.newFragment(dropBoxTabs, 2);

        List<FragmentJobWantedList> listTabFragments = new ArrayList<>();
        listTabFragments.add(invitationFragment);
        listTabFragments.add(dropBoxFragment);

        JobWantedAdapter adapter = new JobWantedAdapter(getSupportFragmentManager(), listTabFragments);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Switches page without animation and ignores ids other than raOne and raTwo. No page listener
     * is set, so swiping the pager leaves the radio buttons unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.raOne) {
            mViewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.raTwo) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Serves the prebuilt fragments by position from a fixed list. FragmentStatePagerAdapter may
     * save and destroy pages that leave view and call getItem again, which here returns the same
     * instance.
     */
    class JobWantedAdapter extends FragmentStatePagerAdapter {

        List<FragmentJobWantedList> mList;

        public JobWantedAdapter(FragmentManager fm, List<FragmentJobWantedList> list) {
            super(fm);
            this.mList = list;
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
