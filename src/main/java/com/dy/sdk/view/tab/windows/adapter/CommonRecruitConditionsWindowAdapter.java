/*
 * Keeps multi-choice selections for a list that mixes String title rows and CommonRecruitTagEntity
 * tag rows, each tag grouped under its title. Selections live in mSelectMap keyed by title text.
 * The tag holder's checkbox listener calls addSelect or unSelect, and the holder reads getSelect
 * while binding to set each checkbox. Choosing an entry containing "不限" clears the other choices
 * of its group, and choosing any other entry drops the "不限" one; when that changes the group, its
 * rows are redrawn. reset empties every group and redraws all rows.
 */
package com.dy.sdk.view.tab.windows.adapter;

import android.content.Context;
import android.os.Handler;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.sdk.view.tab.windows.adapter.holder.CommonRecruitConditionsWindowAdapterTagHolder;
import com.dy.sdk.view.tab.windows.adapter.holder.CommonRecruitConditionsWindowAdapterTitleHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonRecruitConditionsWindowAdapter extends BaseMultipleTypeAdapter{

    /**
     * Maps title text to the names checked under it; addSelect or unSelect creates a title's list
     * the first time they see it.
     */
    private Map<String, List<String>> mSelectMap = new HashMap<String, List<String>>();

    public CommonRecruitConditionsWindowAdapter(Context context) {
        super(context);
    }

    public List<String> getSelect(String top){
        return mSelectMap.get(top);
    }

    public void addSelect(final int position, String top, String name){
        List<String> strings = mSelectMap.get(top);
        if(strings == null){
            strings = new ArrayList<>();
            mSelectMap.put(top, strings);
        }

        boolean isUpdate = false;

        // Picking a "不限" entry wipes the group, and picking any other name removes the first "不限"
        // entry found, so the two kinds do not stay checked together.
        if(name == null || !name.contains("不限")){
            for(int i = 0; i < strings.size(); i++){
                if(strings.get(i).indexOf("不限") != -1){
                    strings.remove(i);
                    isUpdate = true;
                    break;
                }
            }
        }else{
            strings.clear();
            isUpdate = true;
        }

        // Avoids a duplicate when a row that is already selected is checked again during binding.
        if(!strings.contains(name))
            strings.add(name);

        if(isUpdate){
            //查找当前类型范围
            int spos = -1;
            int epos = -1;
            // The redrawn range runs from the title row up to, but not including, the next String
            // row. For example, data [A, tag, tag, B, tag] with top A gives spos 0 and epos 3, so
            // 3 rows are redrawn.
            for(int i = 0; i < getListData().size(); i++){
                if(getListData().get(i) instanceof String){
                    String o = (String) getListData().get(i);
                    if(o.equals(top)){
                        spos = i;
                        break;
                    }
                }
            }

            for(int i = spos + 1; i < getListData().size(); i++){
                if(getListData().get(i) instanceof String){
                    epos = i;
                    break;
                }
            }

            // If no later title exists, the range reaches the end of the list; a title that is not
            // found falls back to the start.
            if(epos == -1)
                epos = getListData().size();
            if(spos == -1)
                spos = 0;

            final int finalEpos = epos;
            final int finalSpos = spos;
            // The redraw is posted to the current thread's looper rather than run inline, because
            // this method can be reached from setChecked inside the holder's setItemView while
            // rows are being bound.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(finalSpos, finalEpos - finalSpos);
                }
            });

        }
    }

    public Map<String, List<String>> getSelectMap() {
        return mSelectMap;
    }

    /**
     * Removes one name from a title's group without redrawing, since the checkbox already shows
     * the new state.
     */
    public void unSelect(String top, String name){
        List<String> strings = mSelectMap.get(top);
        if(strings == null){
            strings = new ArrayList<>();
            mSelectMap.put(top, strings);
        }

        if(strings.contains(name)){
            strings.remove(name);
        }
    }

    public void reset() {
        mSelectMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Indexes straight into the list data, so position must be within its size.
     */
    public Object getPositionObj(int position){
        return getListData().get(position);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new CommonRecruitConditionsWindowAdapterTagHolder(TYPE_TAG),
                new CommonRecruitConditionsWindowAdapterTitleHolder(TYPE_TITLE)};
    }

    public static final int TYPE_TAG = 0;
    public static final int TYPE_TITLE = 1;
}
