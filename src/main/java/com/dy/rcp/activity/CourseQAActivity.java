/*
 * Hosts a FragmentCourseAQN in the shared fragment-container layout, handing the launching
 * intent's extras to the fragment as its arguments so it reads whatever keys the caller set.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentCourseAQN;
import com.dy.rcpsdk.R;

public class CourseQAActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        FragmentCourseAQN fragment = new FragmentCourseAQN();
        if(getIntent()!=null){
            fragment.setArguments(getIntent().getExtras());
        }
        ft.replace(R.id.activity_fragment_container, fragment);
        // Commits even after state has been saved, accepting that this transaction may be lost if
        // the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
