/*
 * Lists the course categories, each row a title over a grid of subject tiles. refreshData replaces
 * the titles and the rows together. The title at position i is shown above the subjects of row i,
 * so both lists must be the same length and in the same order. Each row builds its own inner
 * adapter for its grid.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cny.awf.view.ImageView;

/**
 * Rows of the full course list: each row is a category title with the grid of its subjects
 * (maps with "name" and "pic"); title i goes with the subjects of row i.
 */
public class AllCourseListViewAdapter extends SimpleAdapter<ArrayList<Map<String, String>>> {

    private ArrayList<String> mTitles = new ArrayList<String>();

    public AllCourseListViewAdapter(Context context) {
        super(context, null);
    }

    public void refreshData(ArrayList<String> titles, ArrayList<ArrayList<Map<String, String>>> contents) {
        // The titles are set before refresh because getView reads them by position.
        mTitles = titles;
        refresh(contents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_course_list, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.all_course_item_title);
        GridView grid = (GridView) convertView.findViewById(R.id.all_course_item_grid);
        // Throws if there are fewer titles than rows, since each title is taken by the row's
        // position.
        title.setText(mTitles.get(position));
        // A recycled row also gets a new SubjectAdapter, so its grid always shows the subjects of
        // the current position.
        grid.setAdapter(new SubjectAdapter(mContext, getItem(position)));
        return convertView;
    }

    /**
     * The subject tiles of one category: the picture and the name.
     */
    private static class SubjectAdapter extends SimpleAdapter<Map<String, String>> {

        SubjectAdapter(Context context, List<Map<String, String>> subjects) {
            super(context, subjects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.coursemain_classify_gridview_item, parent, false);
            }
            // Each subject map supplies the tile's "name" text and its "pic" image address.
            Map<String, String> subject = getItem(position);
            ((TextView) convertView.findViewById(R.id.allcourse_gridview_item_subject_textView)).setText(subject.get("name"));
            ((ImageView) convertView.findViewById(R.id.allcourse_gridview_item_subject_imageView)).setUrl(subject.get("pic"));
            return convertView;
        }
    }
}
