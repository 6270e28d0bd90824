/*
 * Shows two tabs of resume lists in a ViewPager, switched by a RadioGroup above it. onCreate
 * checks the session first: with no valid session it starts login and closes, otherwise it wires
 * the views, the listeners and the pages. Both pages are ResumeListTabFragment instances built up
 * front with their own tab titles and a number, 1 or 2, and the pager adapter hands them out by
 * position.
 */
package com.dy.sso.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.fragment.ResumeListTabFragment;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

public class ResumeCommonListActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup raG;
    private ImageView imgback;
    private RadioButton rb1;
    private RadioButton rb2;
    private View tabLayout;
    private View title_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_common_list);
        // The layout is set before the session check. With no valid session the screen finishes
        // right after starting login, so the views are never wired.
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, null);
            finish();
        } else {
            initView();
            initListener();
            init();
        }
    }


    private void init() {
        String dropBox[] = getResources().getStringArray(R.array.sso_ResumeDropBoxTab);
        // Page 0 gets the invitation tab titles with 1, and page 1 gets the drop-box tab titles
        // with 2. This order must match onCheckedChanged, which maps raOne to page 0 and raTwo to
        // page 1.
        ResumeListTabFragment dropBoxFragment = ResumeListTabFragment.newFragment(getResources().getStringArray(R.array.sso_invitationTab), 1);
        ResumeListTabFragment dropBoxFragment2 = ResumeListTabFragment.newFragment(dropBox, 2);
        List<ResumeListTabFragment> listTabFragments = new ArrayList<>();
        listTabFragments.add(dropBoxFragment);
        listTabFragments.add(dropBoxFragment2);
        ResumeCommonAabAdapter adapter = new ResumeCommonAabAdapter(getSupportFragmentManager(),listTabFragments);
        viewPager.setAdapter(adapter);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        raG = (RadioGroup) findViewById(R.id.raG);
        imgback = (ImageView) findViewById(R.id.img_back);
        title_view = (View) findViewById(R.id.title_view);
        rb1 = (RadioButton) findViewById(R.id.raOne);
        rb2 = (RadioButton) findViewById(R.id.raTwo);
        // The title bar colour follows the current theme.
        title_view.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
    }

    private void initListener() {
        raG.setOnCheckedChangeListener(this);
        imgback.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.raOne) {
            // Passing false jumps to the page without the scroll animation.
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.raTwo) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_back) {

            finish();

        }
    }

    /**
     * Serves the prebuilt fragments by position; getCount is the list size, which is two here.
     */
    class ResumeCommonAabAdapter extends FragmentStatePagerAdapter {

        List<ResumeListTabFragment> mList;

        public ResumeCommonAabAdapter(FragmentManager fm, List<ResumeListTabFragment> mList) {
            super(fm);
            this.mList = mList;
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
