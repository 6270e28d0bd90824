package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * Pictures added to a course comment: one cell per uploaded picture, then one "add" cell at the
 * end, so a position past the pictures means adding one.
 */
public class CourseCommentUploadImgAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> mImgs = new ArrayList<String>();

    public CourseCommentUploadImgAdapter(Context context) {
        mContext = context;
    }

    public void setUploadImgAdapterData(List<String> imgs) {
        mImgs = imgs;
    }

    @Override
    public int getCount() {
        return mImgs.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < mImgs.size() ? mImgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_upload_img, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.comment_upload_img);
        if (position < mImgs.size()) {
            img.setUrl(mImgs.get(position));
        } else {
            img.setUrl(null);
            img.setImageResource(R.drawable.rcpact_img_add);
        }
        return convertView;
    }
}
