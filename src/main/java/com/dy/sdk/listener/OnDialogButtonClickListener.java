package com.dy.sdk.listener;

import android.view.View;

/**
 * Click on one button of a CommonDialog. view is the button that was pressed.
 */
public interface OnDialogButtonClickListener {

    void onDialogButtonClick(View view);
}
