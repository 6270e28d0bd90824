/*
 * Describes one item type of BaseMultipleTypeAdapter: its view type, its layout, which data it
 * accepts and how it binds. The adapter creates a separate instance for each item view.
 */
package com.aldeza.view.helper.adapter.multiple.holder;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.holder.CommonHolder;

/**
 * Description：多类型列表中一种条目的视图：决定哪些数据由它显示，并绑定数据
 * <p>
 * 适配器为每个创建出的条目View新建一个实例（通过getItemHolder），所以子类可以把查找到的View存为字段。
 *
 * @param <A> 适配器类型
 * @param <T> 条目数据类型
 */
public abstract class ItemHolder<A extends BaseMultipleTypeAdapter, T> {
    private int mItemType;
    /**
     * Set by initViewHolder; getHolder returns null before that, or when an override of
     * initViewHolder does not call this one.
     */
    private CommonHolder mHolder;

    /**
     * @param itemType 条目类型，同一适配器中各ItemHolder的类型不能相同
     */
    public ItemHolder(int itemType) {
        // itemType is the RecyclerView view type. The adapter matches holders by it and takes the
        // first one with an equal value.
        this.mItemType = itemType;
    }

    public int getItemType() {
        return mItemType;
    }

    /**
     * 条目View创建后调用一次，子类在此查找子View
     */
    public void initViewHolder(CommonHolder holder) {
        mHolder = holder;
    }

    public CommonHolder getHolder() {
        return mHolder;
    }

    /**
     * 绑定数据
     */
    public abstract void setItemView(A adapter, T data, CommonHolder holder, int position);

    /**
     * 是否由此ItemHolder显示position处的数据
     */
    public abstract boolean isSelectItem(A adapter, int position, Object data);

    /**
     * @return 条目布局id
     */
    public abstract int getItemLayoutId();
}
