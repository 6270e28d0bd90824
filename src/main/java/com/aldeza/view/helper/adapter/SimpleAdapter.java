/*
 * Adapter for a list taken from one field of a response object. call serializes the object with
 * Gson, follows getItemDataPath through nested JSON objects to an array and parses each element as
 * the subclass's item type T. The parsed page either replaces mData or is appended to it,
 * depending on the flag last given to setNextPage. Subclasses supply the layout for each view type
 * and bind each item in bindViewHolder.
 */
package com.aldeza.view.helper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.view.helper.holder.CommonHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：单一数据源的列表适配器
 * <p>
 * 接口返回的实体B经call传入，其中getItemDataPath()所指的数组（如"data/trades"）即为列表数据T。
 * 一页数据是替换还是追加由setNextPage决定。
 *
 * @param <B> 接口返回的实体
 * @param <T> 列表条目
 */
public abstract class SimpleAdapter<B, T> extends RecyclerView.Adapter<CommonHolder> {
    private static final Gson GSON = new Gson();
    private Context mContext;
    private List<T> mData = new ArrayList<>();
    /**
     * Stays false until setNextPage is called, so the first call replaces the data.
     */
    private boolean mNextPage;
    private int mLastPageCount;

    public SimpleAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public int getColor(int colorRes) {
        return mContext.getResources().getColor(colorRes);
    }

    /**
     * @return 列表数据在实体中的路径，按json字段名以"/"分隔
     */
    public abstract String getItemDataPath();

    public abstract int getLayoutId(int viewType);

    public abstract void bindViewHolder(CommonHolder holder, int position, T itemData, int viewType);

    /**
     * @param nextPage true：下一次call的数据追加到末尾；false：替换全部数据
     */
    public void setNextPage(boolean nextPage) {
        this.mNextPage = nextPage;
    }

    /**
     * @return 最近一次call取得的条目数
     */
    public int getLastPageCount() {
        return mLastPageCount;
    }

    /**
     * 传入一页接口数据，取出其中的列表并显示
     */
    public void call(B obj) {
        List<T> items = getItemData(obj);
        // Recorded even when it is zero, for example when the response is null or the path finds
        // no array.
        mLastPageCount = items.size();
        if (mNextPage) {
            int start = mData.size();
            mData.addAll(items);
            // Only the new range is announced: with 20 items already shown, a page of 10 inserts
            // positions 20 to 29.
            notifyItemRangeInserted(start, items.size());
        } else {
            mData.clear();
            mData.addAll(items);
            notifyDataSetChanged();
        }
    }

    private List<T> getItemData(B obj) {
        List<T> items = new ArrayList<>();
        if (obj == null) {
            return items;
        }
        JsonElement element = GSON.toJsonTree(obj);
        // The path "data/trades" on {"data":{"trades":[...]}} reaches the array in two steps.
        // Empty segments are skipped, so "/data/trades/" works the same, and a step into anything
        // that is not an object gives an empty list.
        for (String name : getItemDataPath().split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (element == null || !element.isJsonObject()) {
                return items;
            }
            element = element.getAsJsonObject().get(name);
        }
        // A path that ends at a missing field or at a non-array value also gives an empty list.
        if (element != null && element.isJsonArray()) {
            Type itemType = getItemType();
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                T t = GSON.fromJson(item, itemType);
                items.add(t);
            }
        }
        return items;
    }

    /**
     * 子类声明的条目类型T
     */
    private Type getItemType() {
        // Climbs to the class that directly extends SimpleAdapter and reads its second type
        // argument; for class TradeAdapter extends SimpleAdapter<Resp, Trade> that is Trade. If
        // that superclass is raw, items are parsed as Object.
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != SimpleAdapter.class) {
            cls = cls.getSuperclass();
        }
        if (cls != null && cls.getGenericSuperclass() instanceof ParameterizedType) {
            return ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[1];
        }
        return Object.class;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new CommonHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        bindViewHolder(holder, position, mData.get(position), getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
