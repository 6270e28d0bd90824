/*
 * Abstract base fragment for screens that list course question-and-answer items and can also work
 * as a picker. The picker flag is kept both in a field and in the fragment arguments under
 * "isChoiceMode", so it is restored when the view is created again. Subclasses pass the flag on
 * through wrapperBundle and wrapperRequestCode when they open further screens. In choice mode,
 * selectCourseAQ returns the chosen item to the caller, and onActivityResult passes a selection
 * made on a deeper screen back up the chain.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.bean.CourseQA;

public abstract class FragmentCourseAQChoice extends ContentFragment {

    /**
     * Defaults to false; it is only true when set through setChoiceMode or restored from the
     * arguments.
     */
    private boolean isChoiceMode = false;

    @Override
    public int getContentResId() {
        return 0;
    }


    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the flag before the superclass builds the view, so subclasses can check
        // isChoiceMode() while they set up their content.
        if (getArguments() != null) {
            isChoiceMode = getArguments().getBoolean("isChoiceMode", false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static final int REQUEST_SELECT_QA_CODE = 8;

    public boolean isChoiceMode() {
        return isChoiceMode;
    }

    /**
     * Writes the flag into the arguments as well, creating the bundle if there is none, so
     * onCreateView reads back the same value later.
     */
    public void setChoiceMode(boolean choiceMode) {
        isChoiceMode = choiceMode;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putBoolean("isChoiceMode", isChoiceMode);
    }

    /**
     * Adds the current flag to the given bundle, or to a new one when it is null, so the next
     * screen starts in the same mode.
     */
    public Bundle wrapperBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("isChoiceMode", isChoiceMode());
        return bundle;
    }

    /**
     * Returns the item as the "courseQA" extra, serialized with toCourseQAForIMJson, with
     * RESULT_OK, then closes the host activity.
     */
    public void selectCourseAQ(CourseQA item) {
        Intent intent = new Intent();
        intent.putExtra("courseQA", item.toCourseQAForIMJson());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }


    public int wrapperRequestCode() {
        return wrapperRequestCode(0);
    }

    /**
     * In choice mode this returns REQUEST_SELECT_QA_CODE in place of the caller's code. For
     * example, passing 3 gives 8 in choice mode and 3 otherwise.
     */
    public int wrapperRequestCode(int code) {
        return isChoiceMode() ? REQUEST_SELECT_QA_CODE : code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A child screen started with the choice request code returns its data unchanged through
        // this activity, which then finishes, so one selection can close several stacked screens.
        if (requestCode == REQUEST_SELECT_QA_CODE && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

    }
}
