/*
 * Shows a course Q&A screen with two tabs, a question list and a message record, and puts the
 * matching child fragment into the content container. initView reads the course passed in by
 * newInstance; if it is missing, the host activity is finished, otherwise initTitleStyle builds
 * the tab strip. Each tab click goes through onClick to setTitleSelect for the look and to
 * setupFragment for the content. The two child fragments are created on first use and then reused.
 * The search button opens a search activity, and activity results are passed on to the question
 * list.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.ui.fragment.MsgRecordAQFragment;
import com.dy.rcp.activity.CommonSearchActivity;
import com.dy.rcp.activity.CourseAQQuestionListSearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.utils.ThemeUtil;

import java.io.Serializable;

public class FragmentCourseAQTab extends FragmentCourseAQChoice implements View.OnClickListener{
    /**
     * Created by getQuestionListFragment on first use and kept, so later switches to the question
     * tab put this same instance back in the container.
     */
    FragmentCourseAQQuestionList mQuestionListFragment;
    MsgRecordAQFragment mMsgRecordFragment;

    TextView mMessageRecordTV;
    TextView mQuestionTV;
    ImageView mSearch;

    ShapeLoader mShapeLoader;

    FragmentCourseAQN.CourseForQA courseForAQ;

    final int CORNER_SIZE = 15;
    /**
     * Works out to 20. The white outer strip gets radius 20 and the coloured tab drawables get 15.
     */
    final int CORNER_PARENT_SIZE = CORNER_SIZE + 5;

    int mSelectTitleColor;
    int mUnSelectTitleColor;

    /**
     * Both drawables use the theme colour. setTitleSelect puts them on the tab that is not
     * selected, not on the selected one.
     */
    Drawable mSelectTitleLeftDrawable;
    Drawable mSelectTitleRightDrawable;

    public FragmentCourseAQTab () {

    }

    public static FragmentCourseAQTab newInstance (FragmentCourseAQN.CourseForQA aq) {
        FragmentCourseAQTab tab = new FragmentCourseAQTab();
        tab.setArguments(getBundle(aq));
        return tab;
    }

    /**
     * Stores the course under "item", the key initView reads back.
     */
    public static Bundle getBundle (FragmentCourseAQN.CourseForQA aq) {
        Bundle args = new Bundle();
        args.putSerializable("item", aq);
        return args;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_aq_tab;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the argument is missing or of another type, courseForAQ stays null and the activity
        // is finished. initTitleStyle is then skipped because it dereferences courseForAQ.
        if (getArguments() != null) {
            Serializable obj = getArguments().getSerializable("item");
            if (obj != null && obj instanceof FragmentCourseAQN.CourseForQA) {
                courseForAQ = (FragmentCourseAQN.CourseForQA) obj;
            }
        }
        if (courseForAQ == null) {
            getActivity().finish();
        } else {
            initTitleStyle();
        }
    }

    ///////////////////////////////////////////一下是tab标题栏样式////////////////////////////////////////////
    public void initTitleStyle () {
        findViewById(R.id.btn_back).setOnClickListener(this);

        View tab = findViewById(R.id.ll_tab);

        mMessageRecordTV = (TextView) findViewById(R.id.tv_message_record);
        mQuestionTV = (TextView) findViewById(R.id.tv_question);

        mMessageRecordTV.setOnClickListener(this);
        mQuestionTV.setOnClickListener(this);

        mSelectTitleColor = ThemeUtil.getThemeColor(getContext());
        mUnSelectTitleColor = getResources().getColor(R.color.white);

        mShapeLoader = ShapeLoader.getInstance();

        mShapeLoader.setRectConnerBackground(tab, getResources().getColor(R.color.white), CORNER_PARENT_SIZE);

        // The radius arrays hold four pairs. This one is non-zero in its first and last pairs, and
        // the right-hand drawable is non-zero in its middle two pairs.
        mSelectTitleLeftDrawable = mShapeLoader.getRectConnerBackground(mSelectTitleColor, new float[] {
                CORNER_SIZE, CORNER_SIZE, 0, 0, 0, 0, CORNER_SIZE, CORNER_SIZE
        });

        mSelectTitleRightDrawable = mShapeLoader.getRectConnerBackground(mSelectTitleColor, new float[] {
                0, 0, CORNER_SIZE, CORNER_SIZE, CORNER_SIZE, CORNER_SIZE, 0, 0
        });

        setTitle(courseForAQ.getTitle());

        mSearch = (ImageView) findViewById(R.id.btn_right);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setImageResource(R.drawable.icon_search);
        mSearch.setOnClickListener(this);
        // Runs onClick for the question tab, so the question list is selected and committed at
        // startup. The listeners and drawables must be set before this call.
        mQuestionTV.callOnClick();
    }

    /**
     * The chosen tab gets theme-coloured text with no background, so the white strip shows
     * through. The other tab gets white text on a theme-coloured drawable. When messageRecord is
     * true, the question tab takes the right-rounded drawable; when it is false, the message tab
     * takes the left one.
     */
    public void setTitleSelect (boolean messageRecord) {
        TextView selectTV = messageRecord ? mMessageRecordTV : mQuestionTV;
        TextView unSelectTV = messageRecord ? mQuestionTV : mMessageRecordTV;

        selectTV.setTextColor(mSelectTitleColor);
        selectTV.setBackgroundDrawable(null);

        unSelectTV.setTextColor(mUnSelectTitleColor);
        unSelectTV.setBackgroundDrawable(messageRecord ? mSelectTitleRightDrawable : mSelectTitleLeftDrawable);
    }

    ////////////////////////////////////////Fragment//////////////////////////////////////////
    public FragmentCourseAQQuestionList getQuestionListFragment () {
        if (mQuestionListFragment == null) {
            mQuestionListFragment = FragmentCourseAQQuestionList.newInstance(courseForAQ.getId(), false);
            // wrapperBundle, inherited from the parent class, adds to the arguments the new
            // fragment was created with.
            wrapperBundle(mQuestionListFragment.getArguments());
        }
        return mQuestionListFragment;
    }

    public MsgRecordAQFragment getMsgRecordListFragment () {
        if (mMsgRecordFragment == null) {
            mMsgRecordFragment = new MsgRecordAQFragment();
        }
        return mMsgRecordFragment;
    }

    public void setupFragment (boolean messageRecord) {
        Fragment f = messageRecord ? getMsgRecordListFragment() : getQuestionListFragment();
        // This uses the activity's fragment manager, so the replace affects the activity's
        // R.id.content container. commit is asynchronous.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, f);
        transaction.commit();
    }

    /////////////////////////////////////////CLICK/////////////////////////////////
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_message_record) {
            setTitleSelect(true);
            setupFragment(true);
        } else if (id == R.id.tv_question) {
            setTitleSelect(false);
            setupFragment(false);
        } else if (id == R.id.btn_right) {
            Intent intent = new Intent(getContext(), CourseAQQuestionListSearchActivity.class);
            // The search screen gets the same bundle fields as the question list, plus the course
            // title, passed through wrapperBundle.
            intent.putExtras(wrapperBundle(FragmentCourseAQQuestionList.getBundle(courseForAQ.getId(), false, true, courseForAQ.getTitle())));
            CommonSearchActivity.start(getActivity(), intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only passed on if the question tab has built its fragment at least once.
        if (mQuestionListFragment != null) {
            mQuestionListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
