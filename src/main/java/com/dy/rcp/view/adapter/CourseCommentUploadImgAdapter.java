package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * Pictures added to a course comment: one cell per uploaded picture, then one "add" cell at the
 * end, so a position past the pictures means adding one.
 */
public class CourseCommentUploadImgAdapter extends SimpleAdapter<String> {

    public CourseCommentUploadImgAdapter(Context context) {
        super(context, null);
    }

    public void setUploadImgAdapterData(List<String> imgs) {
        mData = imgs;
    }

    @Override
    public int getCount() {
        return mData.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_upload_img, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.comment_upload_img);
        if (position < mData.size()) {
            img.setUrl(mData.get(position));
        } else {
            img.setUrl(null);
            img.setImageResource(R.drawable.rcpact_img_add);
        }
        return convertView;
    }
}
