/*
 * Binds rows of the single-choice tag list and turns row clicks into adapter.select calls.
 * Selection is matched by text: a row whose text equals the adapter's select text gets the
 * highlight background and text colour, and other rows get the white item background. The mImgTag
 * view is shown only on the selected row, and only when isNext reports no next level for it.
 */
package com.dy.sdk.view.tab.windows.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.sdk.R;
import com.dy.sdk.view.tab.windows.adapter.CommonTagSelectWindowAdapter;

public class CommonTagSelectWindowAdapterHolder extends ItemHolder<CommonTagSelectWindowAdapter, String> {

    private TextView mTvName;
    private View mImgTag;
    private OnClickItem mOnClickItem;

    public CommonTagSelectWindowAdapterHolder(int type) {
        super(type);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        // One click listener per holder, attached once; setItemView updates its text and position
        // on each bind.
        this.mOnClickItem = new OnClickItem();
        holder.getItemView().setOnClickListener(mOnClickItem);
        this.mTvName = (TextView) holder.findViewById(R.id.tvName);
        this.mImgTag = holder.findViewById(R.id.imgPhoto);
    }

    @Override
    public void setItemView(CommonTagSelectWindowAdapter adapter, String item, CommonHolder holder, int position) {
        mOnClickItem.setData(item, position, adapter);

        String selectText = adapter.getSelectText();

        mTvName.setText(item == null ? "" : item);

        // Both texts must be non-empty, so an empty or null select text, as left by resetSelect,
        // highlights no row.
        if (!TextUtils.isEmpty(selectText) && !TextUtils.isEmpty(item) && selectText.equals(item)) {
            holder.getItemView().setBackgroundColor(adapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary_shallow));
            mTvName.setTextColor(adapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));

            // A selected tag with a further level hides mImgTag; one without a further level shows
            // it.
            if (adapter.isNext(item)) {
                mImgTag.setVisibility(View.GONE);
            } else {
                mImgTag.setVisibility(View.VISIBLE);
            }
        } else {
            // Unselected rows reset every styled property, because recycled views may still carry
            // the selected look.
            holder.getItemView().setBackgroundResource(R.drawable.kx_select_item_bg_white);
            mTvName.setTextColor(adapter.getContext().getResources().getColor(R.color.kx_font_two));
            mImgTag.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSelectItem(CommonTagSelectWindowAdapter adapter, int position, Object item) {
        return item instanceof String;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.common_window_item_tag_select;
    }

    class OnClickItem implements View.OnClickListener {

        private String mText;
        private CommonTagSelectWindowAdapter adapter;
        private int position;

        public void setData(String text, int position, CommonTagSelectWindowAdapter adapter) {
            this.mText = text;
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Passes the bound text and position, so the adapter redraws this row and the
            // previously selected one.
            adapter.select(mText, position);
        }
    }

}
