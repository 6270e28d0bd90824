/*
 * RecyclerView adapter with a single holder type, KxOptionDialogAdapterHolder with type 0, which
 * renders every String item. It also keeps the dialog's click listener, which the holder fetches
 * through getOnClickOptionItem at click time.
 */
package com.dy.kxmodule.dialog.option.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.kxmodule.dialog.option.holder.KxOptionDialogAdapterHolder;

public class KxOptionDialogAdapter extends BaseMultipleTypeAdapter {
    private KxOptionDialog.OnClickOptionItem mClickOptionItem;

    public KxOptionDialogAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{
                new KxOptionDialogAdapterHolder(0)
        };
    }

    /**
     * May be null, in which case row clicks do nothing.
     */
    public void setOnClickOptionItem(KxOptionDialog.OnClickOptionItem clickOptionItem) {
        mClickOptionItem = clickOptionItem;
    }

    public KxOptionDialog.OnClickOptionItem getOnClickOptionItem() {
        return mClickOptionItem;
    }
}
