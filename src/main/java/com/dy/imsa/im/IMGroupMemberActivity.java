/*
 * Opens a screen that hosts IMGroupMemberFragment for either a course group or a study group. Each
 * getStartIntent overload ends in the four-argument form, which always stores the choice-mode flag
 * and adds a group extra only when it is non-null. onCreate reads the extras back, gets null for a
 * missing group, and places the fragment directly in the content view.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.StudyGroup;

public class IMGroupMemberActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context ctx,CourseGroup courseGroup){
        return getStartIntent(ctx, courseGroup, false);
    }

    public static Intent getStartIntent(Context ctx,StudyGroup studyGroup){
        return getStartIntent(ctx,null,studyGroup,false);
    }

    public static Intent getStartIntent(Context ctx, CourseGroup courseGroup,boolean isChoice) {
        return getStartIntent(ctx, courseGroup,null,isChoice);
    }

    public static Intent getStartIntent(Context ctx, CourseGroup courseGroup,StudyGroup studyGroup, boolean isChoice) {
        Intent i = new Intent(ctx, IMGroupMemberActivity.class);
        i.putExtra("isChoiceMode", isChoice);
        if (courseGroup != null) {
            i.putExtra("courseGroup", courseGroup);
        }
        if (studyGroup != null){
            i.putExtra("studyGroup",studyGroup);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isChoice = getIntent().getBooleanExtra("isChoiceMode", false);
        // The fragment replaces whatever is in android.R.id.content, so no layout file is needed,
        // and its choice mode is set from the flag before the commit.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, IMGroupMemberFragment.getInstance((CourseGroup) getIntent().getSerializableExtra("courseGroup"),(StudyGroup)getIntent().getSerializableExtra("studyGroup")).setIsChoiceMode(isChoice)).commit();
    }
}
