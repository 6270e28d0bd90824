package com.dy.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.activity.SelectCityActivity;
import com.dy.sdk.bean.CommonInfoBean;
import com.dy.sdk.utils.CToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The two lists of SelectCityActivity. With a level it lists the places of that level: first the
 * whole area (全国 at the top, the current place below it), then each tag; a tag with places
 * below opens the next level, any other is selected or unselected. Without a level it lists the
 * selected places ("A@B"), and a tap takes one out. At most SelectCityActivity.MAX_SELECT_NUM
 * places are selected; every change is shared with the other levels through save().
 */
public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.Holder> {

    private static final int MAX_LEVEL = 3;

    private SelectCityActivity mActivity;
    /** 0: the selected places */
    private int mLevel;
    private CommonInfoBean mBean;
    private ArrayList<String> mData = new ArrayList<String>();

    /**
     * The selected places.
     */
    public SelectCityAdapter(SelectCityActivity activity) {
        this(activity, 0, null);
    }

    public SelectCityAdapter(SelectCityActivity activity, int level) {
        this(activity, level, null);
    }

    public SelectCityAdapter(SelectCityActivity activity, int level, CommonInfoBean bean) {
        this.mActivity = activity;
        this.mLevel = level;
        this.mBean = bean;
    }

    public void setBean(CommonInfoBean bean) {
        this.mBean = bean;
    }

    /**
     * A null list empties the adapter. An ArrayList is kept by reference.
     */
    public void refresh(List<String> list) {
        if (list == null) {
            mData = new ArrayList<String>();
        } else if (list instanceof ArrayList) {
            mData = (ArrayList<String>) list;
        } else {
            mData = new ArrayList<String>(list);
        }
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return mData;
    }

    /**
     * Adds a selected place once.
     */
    public void addToHas(String select) {
        if (!TextUtils.isEmpty(select) && !mData.contains(select)) {
            mData.add(select);
            notifyDataSetChanged();
        }
    }

    private boolean isSelectedList() {
        return mLevel == 0;
    }

    @Override
    public int getItemCount() {
        if (isSelectedList())
            return mData.size();
        // the whole area comes first
        return mData.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdkcore_item_select_city, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (isSelectedList()) {
            final String value = mData.get(position);
            holder.tvName.setText(value.replace("@", "-"));
            holder.check.setVisibility(View.GONE);
            holder.tvAction.setText(R.string.sdkcore_delete);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.remove(value);
                    notifyDataSetChanged();
                    mActivity.updateSelectSize();
                    mActivity.updateSelectListUi();
                    mActivity.save();
                }
            });
            return;
        }

        final String top = mActivity.getTopLevelCity();
        final String name;
        final String value;
        final CommonInfoBean.CityLevel next;
        if (position == 0) {
            if (TextUtils.isEmpty(top)) {
                value = mActivity.getString(R.string.common_national);
                name = value;
            } else {
                value = top;
                name = mActivity.getString(R.string.sdkcore_select_whole, lastPart(top));
            }
            next = null;
        } else {
            String tag = mData.get(position - 1);
            name = tag;
            value = TextUtils.isEmpty(top) ? tag : top + "@" + tag;
            next = getNextLevel(tag, top);
        }
        holder.tvName.setText(name);
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setChecked(isSelected(value, position == 0));
        holder.tvAction.setText(next != null ? mActivity.getString(R.string.sdkcore_next_level) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (next != null) {
                    mActivity.startActivity(SelectCityActivity.getJumpIntent(mActivity, mActivity.getHasSelectData(),
                            next, mLevel + 1, mBean));
                } else {
                    toggle(value);
                }
            }
        });
    }

    /**
     * The whole-area row counts only on an exact match; another row also when a place below it
     * is selected.
     */
    private boolean isSelected(String value, boolean whole) {
        List<String> has = mActivity.getHasSelectData();
        if (has == null)
            return false;
        return whole ? has.contains(value) : mActivity.isCheck(value);
    }

    private void toggle(String value) {
        ArrayList<String> has = mActivity.getHasSelectData();
        if (has == null)
            return;
        if (has.contains(value)) {
            has.remove(value);
        } else if (has.size() >= SelectCityActivity.MAX_SELECT_NUM) {
            CToastUtil.toastShort(mActivity, mActivity.getString(R.string.sdkcore_select_city_limit, SelectCityActivity.MAX_SELECT_NUM));
            return;
        } else {
            has.add(value);
        }
        mActivity.updateSelectSize();
        mActivity.updateSelectListUi();
        mActivity.save();
    }

    /**
     * The places below tag: level2 for a province, level3 for a city; null when there are none or
     * this is the last level.
     */
    private CommonInfoBean.CityLevel getNextLevel(String tag, String top) {
        if (mBean == null || mBean.getData() == null || mLevel >= MAX_LEVEL)
            return null;
        Map<String, CommonInfoBean.CityLevel> map = mLevel == 1 ? mBean.getData().getLevel2() : mBean.getData().getLevel3();
        CommonInfoBean.CityLevel src = map == null ? null : map.get(tag);
        if (src == null || src.getTags() == null || src.getTags().isEmpty())
            return null;
        CommonInfoBean.CityLevel next = new CommonInfoBean.CityLevel();
        next.setName(tag);
        next.setParent(top);
        next.setTags(src.getTags());
        return next;
    }

    private static String lastPart(String path) {
        int index = path.lastIndexOf('@');
        return index < 0 ? path : path.substring(index + 1);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        CheckBox check;
        TextView tvAction;

        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.sdkcore_tv_name);
            check = (CheckBox) itemView.findViewById(R.id.sdkcore_check);
            tvAction = (TextView) itemView.findViewById(R.id.sdkcore_tv_action);
        }
    }
}
