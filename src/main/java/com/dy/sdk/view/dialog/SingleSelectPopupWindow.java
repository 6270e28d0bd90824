/*
 * Shows a list of strings in a full-width popup and reports the tapped string to an
 * OnSelectItemListener. The row click handler records mSelectPosition and calls
 * notifyDataSetChanged, so ItemAdapter redraws the highlight. setData replaces the list and clears
 * that position. The click handler and the adapter both read mData, so they index the same list.
 */
package com.dy.sdk.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选下拉框：一列文字，点一项就回调 onSelect。
 * With auto-select on (the default) the tapped item stays marked until setData is called again.
 */
public class SingleSelectPopupWindow extends PopupWindow {

    private final Context mContext;
    private final List<String> mData = new ArrayList<>();
    private final ItemAdapter mAdapter = new ItemAdapter();
    private OnSelectItemListener mOnSelectItemListener;
    private boolean mIsAutoSelect = true;
    /**
     * Index of the highlighted row. -1 means none, because it matches no adapter position.
     */
    private int mSelectPosition = -1;

    public SingleSelectPopupWindow(Context context) {
        super(context);
        mContext = context;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With auto-select off, nothing is highlighted, but the listener still fires.
                if (mIsAutoSelect) {
                    mSelectPosition = position;
                    mAdapter.notifyDataSetChanged();
                }
                if (mOnSelectItemListener != null) {
                    // Takes the string at the tapped position from the same list the adapter
                    // draws.
                    mOnSelectItemListener.onSelect(mData.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the list closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
    }

    public void setData(List<String> data) {
        mData.clear();
        // A null list leaves the popup empty instead of failing.
        if (data != null) {
            mData.addAll(data);
        }
        // The old index may not exist in the new data, so the highlight is reset.
        mSelectPosition = -1;
        mAdapter.notifyDataSetChanged();
    }

    public void setIsAutoSelect(boolean isAutoSelect) {
        mIsAutoSelect = isAutoSelect;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        mOnSelectItemListener = listener;
    }

    public interface OnSelectItemListener {
        void onSelect(String item);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one. Text and colour are set on every call, so
            // a reused row never keeps an old highlight.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(mContext);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int pad = LoadingDialog.dp(mContext, 15);
                tv.setPadding(pad, pad, pad, pad);
            }
            tv.setText(mData.get(position));
            tv.setTextColor(position == mSelectPosition ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
            return tv;
        }
    }
}
