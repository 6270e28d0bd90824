/*
 * Binds the title rows of the recruit conditions list, showing the title text and giving the row
 * at position 0 extra top spacing.
 */
package com.dy.sdk.view.tab.windows.adapter.holder;

import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.sdk.R;
import com.dy.sdk.view.tab.windows.adapter.CommonRecruitConditionsWindowAdapter;

public class CommonRecruitConditionsWindowAdapterTitleHolder extends ItemHolder<CommonRecruitConditionsWindowAdapter, String>{

    public CommonRecruitConditionsWindowAdapterTitleHolder(int type) {
        super(type);
    }

    private TextView mTvTitle;
    private int mMargin;

    @Override
    public void initViewHolder(CommonHolder holder){
        super.initViewHolder(holder);
        this.mTvTitle = (TextView) holder.getItemView();
        // Reads the spacing from a dimension resource and cuts it to whole pixels.
        this.mMargin = (int) (holder.getItemView().getContext().getResources()
                .getDimension(R.dimen.common_recruit_conditions_tag_margin_bottom));
    }

    @Override
    public void setItemView(CommonRecruitConditionsWindowAdapter adapter, String item, CommonHolder holder, int position) {
        this.mTvTitle.setText((item == null ? "" : item));

        // Row 0 gets mMargin above and below, while other rows get only the bottom one. Padding is
        // rewritten only when the top padding is not as expected. For example, a recycled
        // first-row view reused at position 3 still has mMargin on top, so it is reset to (0, 0,
        // 0, mMargin).
        if(position == 0){
            if(holder.getItemView().getPaddingTop() != mMargin){
                holder.getItemView().setPadding(0, mMargin, 0, mMargin);
            }
        }else{
            if(holder.getItemView().getPaddingTop() != 0){
                holder.getItemView().setPadding(0, 0, 0, mMargin);
            }
        }
    }

    @Override
    public boolean isSelectItem(CommonRecruitConditionsWindowAdapter adapter, int position, Object item) {
        // Claims String items, which this list uses as title rows.
        return item instanceof String;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.common_window_item_recruit_condition_title;
    }
}
