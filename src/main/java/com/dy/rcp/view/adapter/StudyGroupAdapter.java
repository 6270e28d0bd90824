package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dy.imsa.im.IM;
import com.dy.rcp.bean.AddressGroup;
import com.dy.rcpsdk.R;

import java.util.List;

/**
 * The user's study groups as StudyGroup.getAllStudyGroup lists them: a String is a section title,
 * an AddressGroupItem a group, whose chat a click opens.
 */
public class StudyGroupAdapter extends SimpleAdapter<Object> implements AdapterView.OnItemClickListener {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_GROUP = 1;

    public StudyGroupAdapter(Context context, List<Object> data) {
        super(context, data);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof String ? TYPE_TITLE : TYPE_GROUP;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_GROUP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isTitle = getItemViewType(position) == TYPE_TITLE;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    isTitle ? R.layout.item_study_group_title : R.layout.item_study_group, parent, false);
        }
        Object item = getItem(position);
        ((TextView) convertView).setText(isTitle ? (String) item : ((AddressGroup.AddressGroupItem) item).getName());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header, so the item is looked up through the list, not by position here
        Object item = parent.getItemAtPosition(position);
        if (item instanceof AddressGroup.AddressGroupItem) {
            IM.chat(mContext, ((AddressGroup.AddressGroupItem) item).getId());
        }
    }
}
