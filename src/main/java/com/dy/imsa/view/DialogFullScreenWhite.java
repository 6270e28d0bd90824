/*
 * A plain Dialog on the platform's light, full-screen, no-title theme. Its constructor then paints
 * the window white and stretches it to fill the parent in both directions.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog filling the screen on a white background, without a title.
 */
public class DialogFullScreenWhite extends Dialog {

    public DialogFullScreenWhite(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        Window window = getWindow();
        // The styling is skipped when there is no window.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
