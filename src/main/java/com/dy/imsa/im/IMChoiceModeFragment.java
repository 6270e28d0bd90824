/*
 * Base for fragments that can switch on a choice mode and track selected items by each item's
 * unique key. Subclasses supply the map of selected items and the map of all selectable ones.
 * isSelect and isExistent are lookups by key that tolerate null. addSelect, removeSelect and
 * clearSelects act on getSelects directly and assume both it and the item are non-null.
 */
package com.dy.imsa.im;

import android.text.TextUtils;

import com.dy.imsa.ui.fragment.CommonFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IMChoiceModeFragment<T extends IMChoiceModeFragment.SingleKey> extends CommonFragment {


    /**
     * 是否为选择模式
     */
    private boolean mIsChoiceMode = false;

    public boolean isChoiceMode() {
        return mIsChoiceMode;
    }

    public IMChoiceModeFragment setIsChoiceMode(boolean choiceMode) {
        mIsChoiceMode = choiceMode;
        return this;
    }



    /**
     * 获取已选择的对象集合
     */
    public abstract LinkedHashMap<String, T> getSelects();


    /**
     * 获取所有可选择的对象集合
     */
    public abstract Map<String, T> getExistence();

    /**
     * 是否被选择
     */
    public boolean isSelect(T t) {
        // An item with a null or empty key counts as neither selected nor existent, even if such a
        // key is in the map.
        return getSelects() != null && t != null && !TextUtils.isEmpty(t.getSingleKey()) && getSelects().containsKey(t.getSingleKey());
    }

    /**
     * 是否存在
     */
    public boolean isExistent(T t) {
        return getExistence() != null && t != null && !TextUtils.isEmpty(t.getSingleKey()) && getExistence().containsKey(t.getSingleKey());
    }


    /**
     * Adding an item whose key is already present replaces the stored item but keeps its first
     * insertion position in the LinkedHashMap.
     */
    public void addSelect(T t) {
        getSelects().put(t.getSingleKey(), t);
    }

    public void removeSelect(T t) {
        getSelects().remove(t.getSingleKey());
    }

    public void clearSelects() {
        getSelects().clear();
    }


    public interface SingleKey {
        /**
         * 对象的唯一Key
         */
        String getSingleKey();
    }
}
