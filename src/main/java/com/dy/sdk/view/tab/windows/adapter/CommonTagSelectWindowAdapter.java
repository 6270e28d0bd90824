/*
 * Runs a single-choice tag list with optional next-level data, tracking the chosen tag both by
 * text and by row. A row holder's click calls select, which stores the text, redraws the old and
 * new rows, and reports the choice with the current top name to the listener. The holder
 * highlights the row whose text equals getSelectText and asks isNext whether that tag has deeper
 * entries. refresh(list, top) sets the top name used for lookups before reloading rows.
 */
package com.dy.sdk.view.tab.windows.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.sdk.view.tab.windows.adapter.entity.CommonSelectTagEntity;
import com.dy.sdk.view.tab.windows.adapter.holder.CommonTagSelectWindowAdapterHolder;

import java.util.List;
import java.util.Map;

/**
 * 公共标签选择数据适配器
 */
public class CommonTagSelectWindowAdapter extends BaseMultipleTypeAdapter {

    /**
     * Holds the row of the current choice, or -1 when none; select and resetSelect use it to know
     * which old row to redraw.
     */
    private int mSelectPosition = -1;
    private String mSelectText;
    private Map<String, CommonSelectTagEntity> mNextLevelData;
    /**
     * Parent tag name used to build lookup keys; an empty value means the list is the first level.
     */
    private String mTopName = "";
    private OnLocalSelectTagListener mLocalSelectTagListener;

    public CommonTagSelectWindowAdapter(Context context, Map<String, CommonSelectTagEntity> nextLevelData) {
        super(context);
        this.mNextLevelData = nextLevelData;
    }

    public void setLocalSelectTagListener(OnLocalSelectTagListener localSelectTagListener) {
        this.mLocalSelectTagListener = localSelectTagListener;
    }

    public OnLocalSelectTagListener getLocalSelectTagListener() {
        return mLocalSelectTagListener;
    }

    public String getSelectText() {
        return mSelectText;
    }

    public void setSelectText(String mSelectText) {
        this.mSelectText = mSelectText;
    }

    /**
     * At the first level, a tag has a next level if its name is a key in the map. Below that, the
     * key is the top name, "@" and the tag name, e.g. "A@B", and that entry must hold a non-empty
     * tag list.
     */
    public boolean isNext(String nextName) {
        if (mNextLevelData == null){
            return false;
        }

        if(TextUtils.isEmpty(mTopName)){
            return mNextLevelData.get(nextName) != null;
        }else {
            CommonSelectTagEntity commonSelectTagEntity = mNextLevelData.get(mTopName + "@" + nextName);
            if (commonSelectTagEntity != null && commonSelectTagEntity.getTags() != null && !commonSelectTagEntity.getTags().isEmpty()){
                return true;
            }
        }

        return false;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new CommonTagSelectWindowAdapterHolder(0)};
    }

    public void refresh(List<String> list, String top) {
        // Set before reloading so that rows bound by refresh see the new top name in isNext.
        this.mTopName = top;
        refresh(list);
    }

    //选中标签并刷新新旧选中项
    public void select(String text, int position) {
        this.mSelectText = text;

        // The old row is saved first so that both the row losing the highlight and the row gaining
        // it are redrawn.
        int selectPos = this.mSelectPosition;
        this.mSelectPosition = position;

        notifyItemChanged(selectPos);
        notifyItemChanged(mSelectPosition);

        if (getLocalSelectTagListener() != null){
            getLocalSelectTagListener().onSelectTag(mSelectText, mTopName, position);
        }
    }

    public void resetSelect(){
        int position = this.mSelectPosition;
        this.mSelectText = "";
        this.mSelectPosition = -1;
        // Redraws the old row only if it is below the current item count, since the list may have
        // been reloaded with fewer rows.
        if (position < getItemCount()){
            notifyItemChanged(position);
        }
    }

    public interface OnLocalSelectTagListener{
        void onSelectTag(String tagName, String topName, int position);
    }
}
