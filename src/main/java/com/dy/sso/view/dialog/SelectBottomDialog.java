/*
 * Uses the wheel dialog it extends with a single list of values: setData passes null for the base
 * call's other two arguments, and setOnItemOnClickListener wraps the caller's one-value listener
 * in the base dialog's list listener.
 */
package com.dy.sso.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dy.sdk.view.dialog.CommonWheelDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部单项选择框: one wheel of values with 取消/确定; OnItemOnClickListener gets the value chosen.
 */
public class SelectBottomDialog extends CommonWheelDialog {

    public SelectBottomDialog(Context context) {
        super(context);
    }

    /**
     * The values of the wheel and the one shown first (ignored when it is not among them).
     */
    public void setData(List<String> list, String selectValue) {
        // A null list becomes an empty one, so the base dialog is always handed a list.
        super.setData(list == null ? new ArrayList<String>() : list, null, null);
        super.setSelectItem(selectValue, null, null);
    }

    public void setOnItemOnClickListener(final OnItemOnClickListener listener) {
        if (listener == null) {
            // The cast names the base dialog's listener type, which this class's nested interface
            // of the same name hides; a null listener clears the base one.
            super.setOnItemOnClickListener((CommonWheelDialog.OnItemOnClickListener) null);
            return;
        }
        super.setOnItemOnClickListener(new CommonWheelDialog.OnItemOnClickListener() {
            @Override
            public void onClickOk(Dialog dialog, List<String> curValueList) {
                // Only the first reported value goes on, e.g. ["本科"] gives "本科"; a null or empty
                // list gives null.
                listener.onClickOk(dialog, curValueList == null || curValueList.isEmpty() ? null : curValueList.get(0));
            }

            @Override
            public void onClickCancel(Dialog dialog) {
                listener.onClickCancel(dialog);
            }
        });
    }

    public interface OnItemOnClickListener {
        void onClickOk(Dialog dialog, String curValue);

        void onClickCancel(Dialog dialog);
    }
}
