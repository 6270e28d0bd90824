/*
 * Builds on CustomDialog and, once the parent's onCreate has set up the views, hides the negative
 * button.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The dialog of a required update: only the "update now" button.
 */
public class CheckUpdateDialogWithSingleBtn extends CustomDialog {

    public CheckUpdateDialogWithSingleBtn(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate; if the layout has no button with this id, nothing
        // is hidden.
        View negative = findViewById(com.dy.imsa.R.id.dialog_custom_button_negative);
        if (negative != null) {
            negative.setVisibility(View.GONE);
        }
    }
}
