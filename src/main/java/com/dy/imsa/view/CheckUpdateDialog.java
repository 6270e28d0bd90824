package com.dy.imsa.view;

import android.content.Context;

/**
 * The dialog announcing a new version: title, release notes, "later" and "update now".
 */
public class CheckUpdateDialog extends CustomDialog {

    public CheckUpdateDialog(Context context) {
        super(context);
    }
}
