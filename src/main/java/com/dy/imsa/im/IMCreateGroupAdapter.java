/*
 * Shows each user in the group-creation chooser as an avatar only. The inherited adapter supplies
 * the item layout, builds one UserHolder per item view and calls onBindViewHolder with the user at
 * each position.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.User;

import java.util.List;

import org.cny.awf.view.ImageView;

public class IMCreateGroupAdapter extends ViewHolderAdapter<User, IMCreateGroupAdapter.UserHolder> {

    public IMCreateGroupAdapter(Context c, List<User> data) {
        super(c, data);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_create_group_item;
    }

    @Override
    public UserHolder onCreateViewHolder(View itemView, ViewGroup parent) {
        return new UserHolder(itemView);
    }

    /**
     * Only the avatar URL is bound, so an item reflects no state of the user beyond that picture.
     */
    @Override
    public void onBindViewHolder(UserHolder holder, User user, int position) {
        holder.mAvatar.setUrl(user.getAvatar());
    }

    public static class UserHolder extends ItemViewHolder {
        ImageView mAvatar;
        View mShadow;

        public UserHolder(View view) {
            super(view);
            mAvatar = (ImageView)findViewById(R.id.iv_portrait);
            mShadow = findViewById(R.id.iv_portrait_shadow);
        }
    }
}
