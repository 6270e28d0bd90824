/*
 * Backs the contact list rows: getView inflates item_base_user only when no recycled view is
 * given, and caches the portrait, name and divider views in a ViewHolder stored as the view's tag.
 * It only creates or reuses the row and its holder; it sets no contact data on the views.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.db.ImDbContact;

import java.util.List;

import org.cny.awf.view.ImageView;

public class IMUserBaseAdapter extends CommonAdapter<ImDbContact.Contact> {

    public IMUserBaseAdapter(Context ctx, List<ImDbContact.Contact> data) {
        super(ctx, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already carries the holder set when it was first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_base_user, null);
            holder = new ViewHolder();

            holder.mPortrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.mUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.mLine = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that reused rows skip findViewById.
     */
    static class ViewHolder {
        ImageView mPortrait;
        TextView mUsername;
        View mLine;
    }
}
