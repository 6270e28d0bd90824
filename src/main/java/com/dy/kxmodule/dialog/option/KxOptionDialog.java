/*
 * Bottom-anchored, full-width dialog that lists text options in a vertical RecyclerView, and a
 * click on a row reports its index and text through OnClickOptionItem. The constructor keeps the
 * list and creates the adapter. The listener is handed to that adapter, where each row's click
 * handler reads it.
 */
package com.dy.kxmodule.dialog.option;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.dy.kxmodule.R;
import com.dy.kxmodule.dialog.option.adapter.KxOptionDialogAdapter;
import com.dy.kxmodule.view.dialog.KxDialog;

import java.util.List;

public class KxOptionDialog extends KxDialog {
    private RecyclerView mRecyclerView;
    private KxOptionDialogAdapter mAdapter;
    private OnClickOptionItem mClickOptionItem;
    private List<String> mOptions;

    public KxOptionDialog(@NonNull Context context, List<String> options) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setFullHorizontalWindows();
        // Must run before setOptions, because it creates the adapter that setOptions uses.
        initRecyclerView(options);
        setOptions(mOptions);
    }

    private void initRecyclerView(List<String> options) {
        mOptions = options;
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new KxOptionDialogAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setOptions(List<String> list) {
        mAdapter.refresh(list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kx_dialog_option_layout;
    }


    public void setOnClickOptionItem(OnClickOptionItem clickOptionItem) {
        mClickOptionItem = clickOptionItem;
        mAdapter.setOnClickOptionItem(mClickOptionItem);
        // Re-applies the list given to the constructor, not one later passed to setOptions; if
        // that list is null, the refresh is skipped.
        if (null != mOptions) {
            mAdapter.refresh(mOptions);
        }
    }

    public interface OnClickOptionItem {
        void onClickItem(int index, String text);
    }
}
