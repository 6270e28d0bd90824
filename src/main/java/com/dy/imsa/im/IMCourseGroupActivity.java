/*
 * Hosts the course-group list screen. The start intent carries a choice-mode flag, which onCreate
 * reads and passes to the IMCourseGroupFragment that fills the content area. An OK result with
 * data that comes back to this activity is handed on to its own caller before the activity closes.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseFragmentActivity;

public class IMCourseGroupActivity extends BaseFragmentActivity {
    public static Intent getStartIntent(Context ctx, boolean isChoiceMode) {
        Intent intent = new Intent(ctx, IMCourseGroupActivity.class);
        intent.putExtra("isChoiceMode", isChoiceMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isChoiceMode = getIntent().getBooleanExtra("isChoiceMode", false);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new IMCourseGroupFragment().setIsChoiceMode(isChoiceMode))
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data ends the screen. A cancel or an empty result leaves
        // the list open so another group can be picked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
