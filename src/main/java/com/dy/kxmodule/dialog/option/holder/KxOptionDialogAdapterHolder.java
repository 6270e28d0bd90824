/*
 * Row binding for option text. initViewHolder attaches one click listener to the row view and
 * finds the text view. setItemView then updates that listener with the current position, text and
 * adapter before setting the label. A click forwards the index and text to the adapter's listener
 * if one is set.
 */
package com.dy.kxmodule.dialog.option.holder;

import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.kxmodule.R;
import com.dy.kxmodule.dialog.option.adapter.KxOptionDialogAdapter;

public class KxOptionDialogAdapterHolder extends ItemHolder<KxOptionDialogAdapter, String> {
    private TextView mTvOption;
    private OnClickItem mOnClickItem;

    public KxOptionDialogAdapterHolder(int type) {
        super(type);
    }


    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mOnClickItem = new OnClickItem();
        holder.getItemView().setOnClickListener(mOnClickItem);
        mTvOption = (TextView) holder.findViewById(R.id.tvOption);
    }

    @Override
    public void setItemView(KxOptionDialogAdapter adapter, String data, CommonHolder holder, int position) {
        mOnClickItem.setData(position, data, adapter);
        // Concatenating with an empty string makes a null item appear as the text "null".
        mTvOption.setText("" + data);
    }

    @Override
    public boolean isSelectItem(KxOptionDialogAdapter kxOptionDialogAdapter, int position, Object dataItem) {
        // Any String item matches, so every String row uses this holder.
        return dataItem instanceof String;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.kx_item_option;
    }


    class OnClickItem implements View.OnClickListener {
        private int mPosition;
        private String mText;
        private KxOptionDialogAdapter mAdapter;

        public void setData(int position, String text, KxOptionDialogAdapter adapter) {
            mPosition = position;
            mText = text;
            mAdapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after binding still receives clicks.
            if (mAdapter.getOnClickOptionItem() != null) {
                mAdapter.getOnClickOptionItem().onClickItem(mPosition, mText);
            }
        }
    }
}
