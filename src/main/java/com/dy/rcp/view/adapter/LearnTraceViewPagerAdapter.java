package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dy.rcp.view.fragment.FragmentStudyTime;

/**
 * Pages of a course's learning trace, built from the trace record (data) of the page pageId: the
 * study time, which opens the course's time line.
 */
public class LearnTraceViewPagerAdapter extends FragmentPagerAdapter {

    private final String data;
    private final String pageId;
    private final int courseId;

    public LearnTraceViewPagerAdapter(FragmentManager fm, String data, String pageId, int courseId) {
        super(fm);
        this.data = data;
        this.pageId = pageId;
        this.courseId = courseId;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentStudyTime.newInstance(data, pageId, courseId);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
