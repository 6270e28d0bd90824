/*
 * Generic BaseAdapter base that holds a List and lets subclasses supply only getView. Every
 * mutator changes mData in place or swaps it, then calls notifyDataSetChanged to redraw the
 * attached list. With the no-argument constructor, init must run before any other call, since
 * mData stays null until then.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.imsa.util.handler.DataAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter implements DataAdapter<T> {

    /**
     * The live list that is shown. refresh adopts the caller's list object itself, so later
     * changes the caller makes to it show through.
     */
    protected List<T> mData;


    protected Context mContext;


    public CommonAdapter() {
    }

    public CommonAdapter(Context context, List<T> data) {
        init(context,data);
    }

    public void init(Context context, List<T> dataList) {
        mContext =context;
        mData = dataList;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for any position outside 0..size-1 instead of throwing.
        return checkPositionIsOutOfRange(position)? null : mData.get(position);
    }

    public T getLastItem() {
        return mData.isEmpty()? null : mData.get(mData.size() - 1);
    }

    public T getFirstItem() {
        return mData.isEmpty()? null : mData.get(0);
    }

    public int getLastItemPosition() {
        // Gives -1 when the list is empty.
        return mData.size() - 1;
    }

    /**
     * @return long position
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    /**
     * 刷新
     * @param list 数据来源
     */
    @Override
    public void refresh(List<T> list) {

        // A null argument clears the current data; a non-null argument replaces the reference
        // without copying it.
        if (list == null)
            mData.clear();
        else mData = list;
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clean(){
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 先清空现有数据, 再加入新数据
     */
    public void cleanAndRefresh(List<T> list){
        mData.clear();
        refresh(list);
    }

    /**
     * 是否超出范围
     * @param position 传入需要检查的position
     */
    public boolean checkPositionIsOutOfRange(int position) {
        return position < 0 || position >= mData.size();
    }

    /**
     * 加载更多 -> 默认 添加元素到列表底
     */
    @Override
    public void addAll(List<T> list) {
        addAll(list, false);
    }

    /**
     * 加载更多
     * @param isAddHead 默认添加元素到列表底,否则添加到列表头;
     */
    public void addAll(List<T> list, boolean isAddHead) {
        // A null list is ignored and does not trigger a redraw.
        if (list != null) {
            if (isAddHead)
                mData.addAll(0, list);
            else
                mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 加载更多 指定位置加入列表
     */
    @Override
    public void addAll(int position, List<T> list) {
        if (list != null){
            // No range check is made here; List.addAll throws IndexOutOfBoundsException for a
            // position below 0 or above size.
            mData.addAll(position, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 逐个逐个加入到适配器中, 默认添加到底部
     */
    @Override
    public void add(T t) {
        add(t, false);
    }

    /**
     * 逐个逐个加入到适配器中
     * @param isAddHead 默认添加元素到列表底,否则添加到列表头;
     */
    public void add(T t, boolean isAddHead) {
        if (isAddHead)
            mData.add(0, t);
        else
            mData.add(t);
        notifyDataSetChanged();
    }

    /**
     * 逐个逐个加入到适配器中,加入到指定位置
     */
    @Override
    public void add(int position, T item) {
        // Like the List method, a position outside 0..size throws.
        mData.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * 移除指定数据
     * @param t 待移除的数据
     * @return 被移除的数据,未被移除就返回null
     */
    @Override
    public T remove(T t) {
        // List.remove uses equals and drops only the first match; the method returns null when
        // nothing matched.
        if (mData.remove(t))
            notifyDataSetChanged();
        else
            t = null;
        return t;
    }

    /**
     * 移除指定位置数据
     */
    @Override
    public T remove(int position) {
        // Out-of-range positions return null and leave the list unchanged. A removed element that
        // was null skips the redraw.
        if (!checkPositionIsOutOfRange(position)){
            T t = mData.remove(position);
            if (t != null)
                notifyDataSetChanged();
            return t;
        }else
            return null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public List<T> getData() {
        // Returns the live list, so edits to it bypass notifyDataSetChanged.
        return mData;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
