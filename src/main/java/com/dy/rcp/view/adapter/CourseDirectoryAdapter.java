/*
 * Turns a course directory into a flat list of rows, each shown in one reused TextView. Each
 * chapter gets a row, and its sections follow it. refreshData wraps each DirectoryItem in a
 * ChapterSection. That copy keeps the id, title and purchase flag and marks whether the row is a
 * chapter. getView reads those copies to pick the indent, boldness and colour.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;


/**
 * 课程目录列表：每章一行，其下各节缩进各占一行；未购买的章节文字为灰色
 */
public class CourseDirectoryAdapter extends SimpleAdapter<CourseDirectoryAdapter.ChapterSection> {

    public CourseDirectoryAdapter(Context context) {
        super(context, null);
    }

    /**
     * 按目录重建列表（章在前，节紧随其章）
     */
    public void refreshData(CourseDirectory directory) {
        // The list is cleared in place before it is rebuilt, so calling this twice with the same
        // directory does not duplicate rows. A null directory, data or items leaves the list
        // empty.
        mData.clear();
        if (directory != null && directory.data != null && directory.data.items != null) {
            for (CourseDirectory.DirectoryItem item : directory.data.items) {
                // Only one level of childItems is read. Example: chapter A with sections a1 and
                // a2, then chapter B with no childItems, gives the rows A, a1, a2, B.
                mData.add(new ChapterSection(true, item));
                if (item.childItems != null) {
                    for (CourseDirectory.DirectoryItem child : item.childItems) {
                        mData.add(new ChapterSection(false, child));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rcpui_item_text, parent, false);
            // The minimum height is set only when the view is inflated. A recycled view keeps it.
            tv.setMinHeight(ScreenUtil.dip2px(mContext, 44));
        }
        ChapterSection cs = getItem(position);
        int padding = ScreenUtil.dip2px(mContext, 16);
        // Chapters are inset 16dp and sections twice that, 32dp. Padding and bold are reset on
        // every bind because the recycled view may have shown the other kind of row.
        tv.setPadding(cs.isChapter ? padding : padding * 2, 0, padding, 0);
        tv.getPaint().setFakeBoldText(cs.isChapter);
        tv.setText(cs.title == null ? "" : cs.title);
        tv.setTextColor(mContext.getResources().getColor(cs.hasPurchased ? R.color.color_font_black : R.color.color_font_grey));
        return tv;
    }

    /**
     * 目录中的一行：章（isChapter）或节
     */
    public static class ChapterSection {
        public boolean isChapter;
        public String id;
        public String title;
        public boolean hasPurchased;

        /**
         * Reads the item's fields directly, so item must be non-null.
         */
        public ChapterSection(boolean isChapter, CourseDirectory.DirectoryItem item) {
            this.isChapter = isChapter;
            this.id = item.id;
            this.title = item.title;
            this.hasPurchased = item.hasPurchased;
        }
    }
}
