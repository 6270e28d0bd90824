/*
 * Shows the member list of a StudyGroup passed as the "studyGroup" extra, by hosting
 * GroupMemberFragment for it. The search button opens IMSearchActivity scoped to the same group.
 */
package com.dy.imsa.im.addresslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.im.IMSearchActivity;

public class GroupMemberActivity extends BaseFragmentActivity {
    StudyGroup mStudyGroup;

    public static void start(Context ctx, StudyGroup group) {
        Intent intent = new Intent(ctx, GroupMemberActivity.class);
        // A null group is not put in the intent, so onCreate finds no extra and finishes.
        if (group != null)
            intent.putExtra("studyGroup", group);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStudyGroup = (StudyGroup) getIntent().getSerializableExtra("studyGroup");
        if (mStudyGroup == null) {
            // The activity closes before any layout is set when there is no group.
            finish();
        } else {
            setContentView(R.layout.activity_group_member);

            getSupportFragmentManager().beginTransaction().replace(R.id.content, GroupMemberFragment.getInstance(mStudyGroup)).commit();
            initCustomTitle("成员列表");

            findViewById(R.id.im_btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMSearchActivity.start(GroupMemberActivity.this, mStudyGroup);
                }
            });
        }
    }
}
