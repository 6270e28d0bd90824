/*
 * Fragment that inflates the course schedule layout and does nothing further in initView.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;
import com.dy.sdk.fragment.CommonFragment;

public class FragmentCourseAQMsgRecord extends CommonFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_schedule;
    }

    @Override
    public void initView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

    }
}
