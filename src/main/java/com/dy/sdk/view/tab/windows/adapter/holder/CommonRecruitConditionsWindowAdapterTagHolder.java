/*
 * Binds each recruit tag row as a CheckBox whose checked state mirrors the adapter's selection for
 * that tag's title. One OnClickItem per holder is attached once in initViewHolder and re-pointed
 * at the row's title, name and position on every bind. Check changes are then passed to addSelect
 * or unSelect.
 */
package com.dy.sdk.view.tab.windows.adapter.holder;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.sdk.R;
import com.dy.sdk.view.tab.windows.adapter.CommonRecruitConditionsWindowAdapter;
import com.dy.sdk.view.tab.windows.adapter.entity.CommonRecruitTagEntity;

import java.util.List;

public class CommonRecruitConditionsWindowAdapterTagHolder extends ItemHolder<CommonRecruitConditionsWindowAdapter, CommonRecruitTagEntity>{

    private CheckBox mCheckBox;
    private OnClickItem mClickItem;

    public CommonRecruitConditionsWindowAdapterTagHolder(int type){
        super(type);
    }

    @Override
    public void initViewHolder(CommonHolder holder){
        super.initViewHolder(holder);
        // The listener is created once per holder and reused as the view is recycled; only its
        // data changes.
        this.mClickItem = new OnClickItem();
        this.mCheckBox = (CheckBox) holder.getItemView();
        this.mCheckBox.setOnCheckedChangeListener(mClickItem);
    }

    @Override
    public void setItemView(CommonRecruitConditionsWindowAdapter adapter, CommonRecruitTagEntity item, CommonHolder holder, int position) {
        String name = item.getName();
        String top = item.getTop();
        // Data is updated before setChecked because setChecked fires the listener when the state
        // changes, and the listener must act for this row rather than the previously bound one.
        mClickItem.setData(position, top, name, adapter);

        // A row is checked only when its title has a selection list containing its name; a title
        // never touched yields null, so the row shows unchecked.
        List<String> select = adapter.getSelect(top);
        boolean isCheck = false;
        if(select != null){
            if(select.contains(name)){
                isCheck = true;
            }
        }

        mCheckBox.setChecked(isCheck);
        mCheckBox.setText(name);
    }

    @Override
    public boolean isSelectItem(CommonRecruitConditionsWindowAdapter adapter, int position, Object item) {
        // Claims every CommonRecruitTagEntity item, leaving String items to the title holder.
        return item instanceof CommonRecruitTagEntity;
    }

    @Override
    public int getItemLayoutId(){
        return R.layout.common_window_item_recruit_condition_tag;
    }

    /**
     * Forwards checkbox changes to the adapter using the row data last set by setData.
     */
    class OnClickItem implements CompoundButton.OnCheckedChangeListener{

        private String top;
        private String name;
        private CommonRecruitConditionsWindowAdapter adapter;
        private int position;

        public void setData(int position, String top, String name, CommonRecruitConditionsWindowAdapter adapter){
            this.top = top;
            this.name = name;
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                adapter.addSelect(position, top, name);
            }else{
                adapter.unSelect(top, name);
            }
        }

    }

}
