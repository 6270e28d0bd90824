/*
 * Hosts two FragmentMyCourse children, one built with TYPE_COURSE and one with TYPE_BANK, in two
 * separate FrameLayouts, and switches between them by toggling container visibility rather than
 * replacing fragments. onCreateView builds this once and reuses rootView afterwards; each child is
 * looked up in the child FragmentManager before a new one is created, so a restored child is not
 * added twice. The two title TextViews come from the hosting activity's view tree, so they must
 * exist there before this view is created; their clicks set groupType, restyle both titles and
 * update the visible container.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.rcpsdk.R;

public class FragmentMyStudy extends Fragment implements View.OnClickListener {

    private static final int LOAD_DATA = 10;
    private static final int REFRESH_DATA = 11;


    private boolean isInitLoadMore;

    /**
     * Chooses which child container is visible; TYPE_COURSE unless changed, and onClick switches
     * it between the two type constants.
     */
    public int groupType = TYPE_COURSE;
    public final static int TYPE_COURSE = 10;
    public final static int TYPE_BANK = 20;

    private TextView myCourse;
    private TextView myBank;

    private FragmentMyCourse myCourseFragment;
    private FragmentMyCourse myBankFragment;
    private View rootView;

    private FrameLayout mCourseFrameLayout;
    private FrameLayout mBankFrameLayout;


    public FragmentMyStudy() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_fragment_container, container, false);

            // A child restored by the child FragmentManager is reused before a new one is created,
            // so the same container does not get a second child.
            if (myCourseFragment == null) {
                myCourseFragment = (FragmentMyCourse) getChildFragmentManager().findFragmentById(R.id.activity_fragment_container);
            }
            if (myCourseFragment == null) {
                myCourseFragment = FragmentMyCourse.newInstance(TYPE_COURSE);
            }
            if (myBankFragment == null) {
                myBankFragment = (FragmentMyCourse) getChildFragmentManager().findFragmentById(R.id.activity_fragment_container2);
            }
            if (myBankFragment == null) {
                myBankFragment = FragmentMyCourse.newInstance(TYPE_BANK);
            }

            mCourseFrameLayout = (FrameLayout) rootView.findViewById(R.id.activity_fragment_container);
            mBankFrameLayout = (FrameLayout) rootView.findViewById(R.id.activity_fragment_container2);

            // Each child is added to its own container only if not already added, so both stay
            // attached and only visibility changes later.
            if (!myCourseFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.activity_fragment_container, myCourseFragment).commit();
            }
            if (!myBankFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.activity_fragment_container2, myBankFragment).commit();
            }

            // Applies the starting groupType before the title views are looked up and their
            // listeners set.
            setFragmentByGroupType();
            initViews();

            initClick();
            return rootView;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
    }

    /**
     * TYPE_COURSE shows the course container and hides the bank one; any other value ends with the
     * bank container visible and the course container gone.
     */
    private void setFragmentByGroupType() {
        if (groupType == TYPE_COURSE) {
            FragmentMyCourse temp;
            temp = myCourseFragment;
            mCourseFrameLayout.setVisibility(View.VISIBLE);
            mBankFrameLayout.setVisibility(View.GONE);

        } else {

            FragmentMyCourse temp;
            temp = myBankFragment;
            mCourseFrameLayout.setVisibility(View.VISIBLE);
            mBankFrameLayout.setVisibility(View.GONE);
            mCourseFrameLayout.setVisibility(View.GONE);
            mBankFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    private void replaceFragmentByGroupType() {
        Fragment temp;
        if (groupType == TYPE_COURSE)
            temp = myCourseFragment;
        else {
            temp = myBankFragment;
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_container, temp).commit();

    }

    public void initViews() {
        // Both titles are looked up in the activity's views rather than rootView; a missing one
        // leaves null and initClick then throws NullPointerException.
        myBank = (TextView) getActivity().findViewById(R.id.tv_title_left);
        myCourse = (TextView) getActivity().findViewById(R.id.tv_title_right);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The left title selects TYPE_COURSE and is styled as selected (it is held in myBank);
        // clicking the title already selected changes nothing.
        if (id == R.id.tv_title_left) {
            if (groupType != TYPE_COURSE) {
                groupType = TYPE_COURSE;
                setSelectTitle(myBank, myCourse);
                setFragmentByGroupType();
            }
        } else if (id == R.id.tv_title_right) {
            if (groupType != TYPE_BANK) {
                groupType = TYPE_BANK;
                setSelectTitle(myCourse, myBank);
                setFragmentByGroupType();
            }
        }
    }

    private void initClick() {
        myBank.setOnClickListener(this);
        myCourse.setOnClickListener(this);
    }

    /**
     * The selected title gets white text on the rounded background; the other gets the unselected
     * color and its background removed.
     */
    private void setSelectTitle(TextView select, TextView unSelect) {
        select.setTextColor(getResources().getColor(R.color.white));
        select.setBackgroundResource(R.drawable.shape_round_title_for_im_child);
        unSelect.setTextColor(getResources().getColor(R.color.title_for_im_unselect));
        unSelect.setBackgroundResource(0);
    }
}
