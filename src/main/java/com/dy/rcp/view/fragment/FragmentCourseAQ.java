/*
 * Hosts the course's question list as a child fragment inside a plain FrameLayout that it builds
 * itself. onCreateView supplies the container. onActivityCreated runs after it and fills that
 * container once, using the courseId from the activity's intent.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 课程详情扩展页（CourseDetailExtendActivity）的“问答”标签：显示该课程的问题列表。
 * 课程id取自宿主activity的intent extra "courseId"。
 */
public class FragmentCourseAQ extends Fragment {

    private FrameLayout mContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is created once and returned again if the view is recreated. The generated
        // id lets the child fragment manager find it.
        if (mContainer == null) {
            mContainer = new FrameLayout(getContext());
            mContainer.setId(View.generateViewId());
        }
        return mContainer;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the add when a child is already there, such as one restored after recreation, so
        // the list is not added twice.
        if (getChildFragmentManager().findFragmentById(mContainer.getId()) == null) {
            String courseId = getActivity().getIntent().getStringExtra("courseId");
            getChildFragmentManager().beginTransaction()
                    .replace(mContainer.getId(), FragmentCourseAQQuestionList.newInstance(courseId, true))
                    .commit();
        }
    }
}
