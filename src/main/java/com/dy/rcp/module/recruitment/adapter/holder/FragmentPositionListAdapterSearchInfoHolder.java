/*
 * Renders the one String item in the position list as a search-summary row. The search text is
 * shortened, placed into a string resource and highlighted in the theme's auxiliary color.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.widget.TextView;

import com.aldeza.util.TextViewHighlightUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.module.recruitment.adapter.FragmentPositionListAdapter;
import com.dy.rcpsdk.R;

public class FragmentPositionListAdapterSearchInfoHolder extends ItemHolder<FragmentPositionListAdapter,String> {

    private TextView mTvName;

    public FragmentPositionListAdapterSearchInfoHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        mTvName=commonHolder.findViewById(R.id.tvName);
    }

    @Override
    public void setItemView(FragmentPositionListAdapter adapter, String s, CommonHolder commonHolder, int i) {
        String key=s;
        // Keys longer than six characters are cut to their first six plus "...", so "engineering"
        // becomes "engine...". The shortened text is also what gets highlighted.
        if(s.length()>6){
            key=s.substring(0,6)+"...";
        }
        String text = String.format(adapter.getContext().getString(R.string.rcp_recruitment_search_info), key);
        TextViewHighlightUtil.highlight(mTvName, text, key,false,adapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));
    }

    @Override
    public boolean isSelectItem(FragmentPositionListAdapter fragmentPositionListAdapter, int i, Object o) {
        // Any String item in the list is shown with this holder.
        return o instanceof String;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_recruitment_position_search_info;
    }
}
