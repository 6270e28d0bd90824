/*
 * Shows category names in a list view and highlights the row that the list view reports as
 * checked. A type chosen at construction (one, two or three, two by default) decides whether a
 * leading point view is shown and which background a checked row gets. The data and mContext come
 * through the SimpleAdapter superclass. The ListView passed in is asked for its checked position
 * on every bind.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.bean.Category;
import com.dy.rcpsdk.R;

import java.util.List;

public class CourseCategoryAdapter extends SimpleAdapter<Category.CategoryBasic> {

    public static final int TYPE_CATEGORY_ONE = 1;
    public static final int TYPE_CATEGORY_TWO = 2;
    public static final int TYPE_CATEGORY_THREE = 3;

    private ListView mListView;
    private int mType;
    /**
     * Only stored and returned by its accessors; getView takes the highlighted row from
     * mListView.getCheckedItemPosition() instead.
     */
    private int mSelectPosition;

    public CourseCategoryAdapter(Context context, List<Category.CategoryBasic> data, ListView listView) {
        this(context, data, listView, TYPE_CATEGORY_TWO);
    }

    public CourseCategoryAdapter(Context context, List<Category.CategoryBasic> data, ListView listView, int type) {
        super(context, data);
        mListView = listView;
        mType = type;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent; the holder is attached as the tag so recycled rows skip the
            // view lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_category, null);
            ViewHolder vh = new ViewHolder();
            vh.mCategory = (TextView) convertView.findViewById(R.id.tv_category);
            vh.mPoint = convertView.findViewById(R.id.point);
            convertView.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        Category.CategoryBasic cb = getItem(position);
        vh.mCategory.setText(cb.getName());

        if (mType == TYPE_CATEGORY_ONE) {
            vh.mPoint.setVisibility(View.VISIBLE);
        } else {
            vh.mPoint.setVisibility(View.GONE);
        }

        // getCheckedItemPosition returns -1 when nothing is checked or the list view is not in
        // single choice mode, and then every row takes the unchecked branch.
        if (mListView.getCheckedItemPosition() == position) {
            if (mType == TYPE_CATEGORY_ONE) {
                convertView.setBackgroundResource(R.drawable.shape_bg_e5);
                vh.mPoint.setBackgroundResource(R.drawable.bg_round_point_green);
            } else if (mType == TYPE_CATEGORY_TWO) {
                convertView.setBackgroundResource(R.drawable.shape_bg_white);
            } else {
                // Type three, and any value other than one or two, gets a transparent background
                // when checked.
                convertView.setBackgroundResource(R.drawable.shape_bg_transparent);
            }

            vh.mCategory.setTextColor(mContext.getResources().getColor(R.color.font_green));
        } else {
            // The grey point is set only for type one, where the point is visible; background and
            // text colour are reset for every type because rows are recycled.
            if (mType == TYPE_CATEGORY_ONE) {
                vh.mPoint.setBackgroundResource(R.drawable.bg_round_point_grey);
            }
            convertView.setBackgroundResource(R.drawable.shape_bg_transparent);
            vh.mCategory.setTextColor(mContext.getResources().getColor(R.color.font_grey));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mCategory;
        View mPoint;
    }
}
