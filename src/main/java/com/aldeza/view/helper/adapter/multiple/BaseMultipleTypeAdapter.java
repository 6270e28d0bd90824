/*
 * Shows a mixed list of objects, each drawn by one of the ItemHolder types the subclass returns
 * from getItemHolder. getItemViewType picks the type using a cached set of holders.
 * onCreateViewHolder instead asks for a fresh set and keeps the matching ItemHolder inside a
 * TypeHolder, so every created view has its own ItemHolder, which later binds its data. refresh
 * replaces the list, next appends to it and diffRemoveItem removes one entry.
 */
package com.aldeza.view.helper.adapter.multiple;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：多类型列表适配器
 * <p>
 * 数据是一个Object列表，每条数据由getItemHolder()中第一个isSelectItem返回true的ItemHolder显示，
 * 该ItemHolder的类型即条目的viewType。每创建一个条目View都会重新调用getItemHolder()取得新的实例。
 */
public abstract class BaseMultipleTypeAdapter extends RecyclerView.Adapter<CommonHolder> {
    private Context mContext;
    private List<Object> mListData = new ArrayList<>();
    /**
     * 用于判断条目类型的实例，只取一次
     */
    private ItemHolder[] mTypeHolders;

    public BaseMultipleTypeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * @return 本适配器支持的所有条目类型，每次调用都应返回新的实例
     */
    public abstract ItemHolder[] getItemHolder();

    public Context getContext() {
        return mContext;
    }

    public List<Object> getListData() {
        return mListData;
    }

    /**
     * 接口返回的原始数据在转换为列表前传入，子类在此保存列表之外的数据（用户信息、评价等）
     */
    public void call(Object... objs) {
        // 基类只显示列表数据，原始数据由子类按需保存
    }

    /**
     * 用传入的列表（按顺序连接）替换全部数据
     */
    public void refresh(List... lists) {
        mListData.clear();
        addLists(lists);
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加传入的列表（下一页）
     */
    public void next(List... lists) {
        int start = mListData.size();
        int count = addLists(lists);
        // Nothing is announced when no items were added, for example with next(null) or with only
        // empty lists.
        if (count > 0) {
            notifyItemRangeInserted(start, count);
        }
    }

    /**
     * Lists are appended in argument order. A null array or null entries are skipped, and the
     * return value counts only the items added.
     */
    private int addLists(List... lists) {
        int count = 0;
        if (lists != null) {
            for (List list : lists) {
                if (list != null) {
                    mListData.addAll(list);
                    count += list.size();
                }
            }
        }
        return count;
    }

    /**
     * 移除一条数据并以动画刷新其后的条目
     */
    public void diffRemoveItem(int position) {
        if (position < 0 || position >= mListData.size()) {
            return;
        }
        mListData.remove(position);
        notifyItemRemoved(position);
        // The items after the removed one shift down, so they are rebound with their new
        // positions: removing index 2 of 6 leaves 5 items and changes positions 2 to 4.
        notifyItemRangeChanged(position, mListData.size() - position);
    }

    private ItemHolder[] getTypeHolders() {
        // Built on first use and kept, because getItemViewType runs for every position and needs
        // only isSelectItem and getItemType.
        if (mTypeHolders == null) {
            mTypeHolders = getItemHolder();
        }
        return mTypeHolders;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Object data = mListData.get(position);
        // The first holder whose isSelectItem accepts the data wins, so the order in getItemHolder
        // matters when several would match; data that no holder accepts throws.
        for (ItemHolder holder : getTypeHolders()) {
            if (holder.isSelectItem(this, position, data)) {
                return holder.getItemType();
            }
        }
        throw new IllegalStateException("no ItemHolder for item " + position + ": " + data);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder itemHolder = null;
        // A fresh set is requested here and the unmatched holders are discarded, so each created
        // view gets an ItemHolder instance that no other view binds with.
        for (ItemHolder holder : getItemHolder()) {
            if (holder.getItemType() == viewType) {
                itemHolder = holder;
                break;
            }
        }
        if (itemHolder == null) {
            throw new IllegalStateException("no ItemHolder of type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(itemHolder.getItemLayoutId(), parent, false);
        TypeHolder typeHolder = new TypeHolder(view, itemHolder);
        // Runs before the holder is returned, so the ItemHolder has found its views before its
        // first setItemView.
        itemHolder.initViewHolder(typeHolder);
        return typeHolder;
    }

    /**
     * Binding goes to the ItemHolder stored at creation, the same instance that ran initViewHolder
     * for this view.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(CommonHolder holder, int position) {
        ((TypeHolder) holder).mItemHolder.setItemView(this, mListData.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * 记录条目View所属的ItemHolder
     */
    static class TypeHolder extends CommonHolder {
        private ItemHolder mItemHolder;

        TypeHolder(View itemView, ItemHolder itemHolder) {
            super(itemView);
            this.mItemHolder = itemHolder;
        }
    }
}
