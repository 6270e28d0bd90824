/*
 * Shows up to three side-by-side lists in which each level lists the sub-items of the item chosen
 * in the level to its left. setDatas loads the first level and rebuilds the lower levels from
 * items already flagged as selected. A click marks the item, stores it in the shared path array,
 * reloads the next level from its sub-list and clears the deeper levels. Selection lives in each
 * bean's own select flag, which is why flags set before setDatas are restored.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级（1~3 级）联动选择列表：每一级一列，点中一项后下一级显示它的子项。
 * Each click reports the chosen name, the names chosen from the first level down to it joined with
 * ",", the level index (0 based) and the beans chosen on that path.
 */
public class SelectMultiLayerView extends LinearLayout {

    private static final int MAX_LAYERS = 3;

    /**
     * All three lists and adapters are always built; setDatas only hides the unused ones, so
     * indexing by level never meets a null.
     */
    private final ListView[] mListViews = new ListView[MAX_LAYERS];
    private final LayerAdapter[] mAdapters = new LayerAdapter[MAX_LAYERS];
    /**
     * mPath[i] is the bean chosen at level i, or null while that level has no choice; clicks read
     * it to build the report.
     */
    private final BeanSelectKeyValue[] mPath = new BeanSelectKeyValue[MAX_LAYERS];
    private int mLayerCount = 1;
    private ClickLayerListener mClickLayerListener;

    public SelectMultiLayerView(Context context) {
        this(context, null);
    }

    public SelectMultiLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_LAYERS; i++) {
            final int layer = i;
            ListView listView = new ListView(context);
            listView.setBackgroundColor(i == 0 ? Color.parseColor("#F5F5F5") : Color.WHITE);
            listView.setDividerHeight(0);
            mAdapters[i] = new LayerAdapter();
            listView.setAdapter(mAdapters[i]);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onLayerClick(layer, position);
                }
            });
            mListViews[i] = listView;
            // Zero width with weight 1 splits the width equally among the visible lists; GONE
            // lists take no share, so with two levels each gets half.
            addView(listView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setClickLayerListener(ClickLayerListener listener) {
        mClickLayerListener = listener;
    }

    /**
     * @param datas      第一级的数据，子级在 getSubList 里
     * @param layerCount 显示的级数（1~3）
     */
    public void setDatas(List<? extends BeanSelectKeyValue> datas, int layerCount) {
        // Clamped to 1..3; for example 0 becomes 1 and 5 becomes 3.
        mLayerCount = Math.max(1, Math.min(MAX_LAYERS, layerCount));
        for (int i = 0; i < MAX_LAYERS; i++) {
            mListViews[i].setVisibility(i < mLayerCount ? VISIBLE : GONE);
            mPath[i] = null;
        }
        mAdapters[0].setData(datas);
        // Shows the levels below the items already marked as selected.
        BeanSelectKeyValue selected = mAdapters[0].getSelected();
        // Walks down the flagged selections: level i is filled from the sub-list of the selected
        // bean in level i-1. It stays empty when that level has no selection or lies beyond
        // mLayerCount, and an empty adapter has no selection, so every deeper level is emptied
        // too.
        for (int i = 1; i < MAX_LAYERS; i++) {
            mPath[i - 1] = selected;
            mAdapters[i].setData(selected != null && i < mLayerCount ? toBeans(selected.getSubList()) : null);
            selected = mAdapters[i].getSelected();
        }
    }

    private void onLayerClick(int layer, int position) {
        BeanSelectKeyValue bean = mAdapters[layer].getItem(position);
        // select clears every other flag in this level, so at most one bean per level is marked.
        mAdapters[layer].select(position);
        mPath[layer] = bean;
        // Only the level right below the click gets data, and only if it is shown. Deeper levels
        // and their path entries are cleared because their earlier choices belonged to a different
        // parent.
        for (int i = layer + 1; i < MAX_LAYERS; i++) {
            mPath[i] = null;
            mAdapters[i].setData(i == layer + 1 && i < mLayerCount ? toBeans(bean.getSubList()) : null);
        }
        if (mClickLayerListener != null) {
            StringBuilder all = new StringBuilder();
            List<BeanSelectKeyValue> selected = new ArrayList<>();
            // Null entries are skipped. For example, choosing "B" at level 1 under "A" reports
            // title "B", path "A,B", index 1 and both beans.
            for (int i = 0; i <= layer; i++) {
                if (mPath[i] == null) {
                    continue;
                }
                if (all.length() > 0) {
                    all.append(",");
                }
                all.append(mPath[i].getName());
                selected.add(mPath[i]);
            }
            mClickLayerListener.click(bean.getName(), all.toString(), layer, selected);
        }
    }

    /**
     * Keeps only elements that are BeanSelectKeyValue and returns an empty list for null, so a
     * sub-list of another type gives an empty level rather than a cast failure.
     */
    private static List<BeanSelectKeyValue> toBeans(List<?> list) {
        List<BeanSelectKeyValue> beans = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof BeanSelectKeyValue) {
                    beans.add((BeanSelectKeyValue) o);
                }
            }
        }
        return beans;
    }

    private class LayerAdapter extends BaseAdapter {
        private final List<BeanSelectKeyValue> mData = new ArrayList<>();

        void setData(List<? extends BeanSelectKeyValue> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        void select(int position) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(i == position);
            }
            notifyDataSetChanged();
        }

        BeanSelectKeyValue getSelected() {
            for (BeanSelectKeyValue bean : mData) {
                if (bean.isSelect()) {
                    return bean;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public BeanSelectKeyValue getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews created below, so a recycled convertView is one of these
            // and can be cast.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                tv.setPadding(pad, pad, pad, pad);
            }
            BeanSelectKeyValue bean = mData.get(position);
            tv.setText(bean.getName());
            tv.setTextColor(bean.isSelect() ? ThemeUtil.getThemeColor(getContext()) : Color.parseColor("#333333"));
            return tv;
        }
    }

    public interface ClickLayerListener {
        void click(String title, String layerAllString, int layerIndex, List selectedList);
    }
}
