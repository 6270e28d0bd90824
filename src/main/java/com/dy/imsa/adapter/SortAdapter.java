/*
 * Shows grouped data in one list view by turning a map of key to values into flat rows, where each
 * key row is followed by its value rows. A row counts as a key when it is a SortKey. getView uses
 * that test to pick between the group and child layouts and view holders, which subclasses supply
 * through the six abstract methods. The position helpers such as getKeyByPosition and
 * isAlignGroupBottom walk the same flat rows, so they give right answers only while mData holds
 * rows laid out this way.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.im.SortKey;
import com.dy.sdk.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of groups: each group's key row (K) is followed by its value rows (V). The rows are kept
 * flat, keys and values mixed, in the map's order.
 */
public abstract class SortAdapter<K extends SortKey, V, GH extends CommonAdapter.ViewHolder, CH extends CommonAdapter.ViewHolder>
        extends CommonAdapter<Object> {

    /**
     * View types returned by getItemViewType; they must stay below getViewTypeCount, which is 2.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    public SortAdapter(Context context, Map<K, List<V>> map) {
        super(context, new ArrayList<Object>());
        if (map != null) {
            // The rows go into the inherited mData, which getView and the position helpers read.
            mData.addAll(convertMapToList(map));
        }
    }

    public abstract int getGroupLayoutId();

    public abstract GH onCreateGroupViewHolder(View convertView, ViewGroup parent);

    public abstract void onBindGroupViewHolder(GH vh, K key, int position);

    public abstract int getChildLayoutId();

    public abstract CH onCreateChildViewHolder(View convertView, ViewGroup parent);

    public abstract void onBindChildViewHolder(CH vh, V value, int position);

    /**
     * The rows of the map: each key followed by its values.
     */
    public List<Object> convertMapToList(Map<K, List<V>> map) {
        List<Object> rows = new ArrayList<>();
        // Rows follow the map's iteration order, e.g. {A=[a1, a2], B=null} gives [A, a1, a2, B]; a
        // null value list leaves its key with no rows under it.
        for (Map.Entry<K, List<V>> e : map.entrySet()) {
            rows.add(e.getKey());
            if (e.getValue() != null) {
                rows.addAll(e.getValue());
            }
        }
        return rows;
    }

    /**
     * Replaces all rows (none for null).
     */
    public void cleanAndRefresh(List<Object> rows) {
        mData.clear();
        if (rows != null) {
            mData.addAll(rows);
        }
        notifyDataSetChanged();
    }

    public boolean isKey(int position) {
        // Any row that is a SortKey counts as a key. An out-of-range position is not a key, which
        // lets callers probe position + 1 at the last row.
        return position >= 0 && position < mData.size() && mData.get(position) instanceof SortKey;
    }

    /**
     * The key of the group the row belongs to, null before the first key.
     */
    @SuppressWarnings("unchecked")
    public K getKeyByPosition(int position) {
        // Walks back from the row to the nearest key, starting no later than the last row: for
        // rows [A, a1, a2, B, b1], position 2 gives A and position 9 gives B. With no rows the
        // loop does not run and null is returned.
        for (int i = Math.min(position, mData.size() - 1); i >= 0; i--) {
            if (isKey(i)) {
                return (K) mData.get(i);
            }
        }
        return null;
    }

    public boolean nextPositionIsKey(int position) {
        // False on the last row, as isKey rejects the position past the end.
        return isKey(position + 1);
    }

    /**
     * The row of the key, -1 when absent.
     */
    public int getKeyIndex(K key) {
        // indexOf matches with equals, so the first equal key is found.
        return mData.indexOf(key);
    }

    /**
     * The last row of its group.
     */
    public boolean isAlignGroupBottom(int position) {
        // True on the last row overall or on a row just before a key: with [A, a1, a2, B, b1],
        // positions 2 and 4 are group bottoms.
        return position >= mData.size() - 1 || isKey(position + 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isKey(position) ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type comes from the same isKey test as getItemViewType, so a recycled
        // convertView holds a holder of the matching kind and the tag cast fits.
        boolean group = isKey(position);
        View v = convertView;
        if (group) {
            GH vh;
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(getGroupLayoutId(), parent, false);
                vh = onCreateGroupViewHolder(v, parent);
                v.setTag(vh);
            } else {
                vh = (GH) v.getTag();
            }
            // Binding runs on every call, for new and recycled views alike, so each bind must set
            // all of the row's content.
            onBindGroupViewHolder(vh, (K) mData.get(position), position);
        } else {
            CH vh;
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(getChildLayoutId(), parent, false);
                vh = onCreateChildViewHolder(v, parent);
                v.setTag(vh);
            } else {
                vh = (CH) v.getTag();
            }
            onBindChildViewHolder(vh, (V) mData.get(position), position);
        }
        return v;
    }
}
