/*
 * Builds an AlertDialog whose only view is a ListView of the given strings. The click listener is
 * set once in the constructor and reads mListener at tap time, so setOnSelectItemListener works
 * whether it is called before or after the dialog is shown.
 */
package com.dy.sso.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 单项选择框: a list of values; a tap tells OnSelectItemListener the value and its position and
 * closes the dialog.
 */
public class SingleSelectDialog extends AlertDialog {

    /**
     * Kept so a tapped position can be turned back into its string; the adapter shows this same
     * list in order.
     */
    private final List<String> mList;
    private OnSelectItemListener mListener;

    public SingleSelectDialog(Context context, List<String> list) {
        super(context);
        mList = list;
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap still closes the dialog.
                if (mListener != null) {
                    mListener.selectItem(mList.get(position), position);
                }
                dismiss();
            }
        });
        setView(listView);
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        mListener = listener;
    }

    public interface OnSelectItemListener {
        void selectItem(String str, int position);
    }
}
