/*
 * Binds CourseGroup beans into rows of the shared contacts child-item layout, showing each group's
 * title and first image. ContactHolder looks up the row's views once, and onBindViewHolder fills
 * them again for each item the row is reused for.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.view.DefaultImageView;

import java.util.List;

public class IMCourseGroupAdapter extends ViewHolderAdapter<CourseGroup,IMCourseGroupAdapter.ContactHolder> {
    public IMCourseGroupAdapter(Context ctx, List<CourseGroup> data) {
        super(ctx,data);
    }

    @Override
    public ContactHolder onCreateViewHolder(View convertView, ViewGroup parent) {
        return new ContactHolder(convertView);
    }

    public static class ContactHolder extends ItemViewHolder {
        TextView mName;
        View mLine;
        DefaultImageView mPortrait;

        public ContactHolder(View parent) {
            super(parent);
            mName = (TextView) findViewById(R.id.tv_username);
            mPortrait = (DefaultImageView) findViewById(R.id.iv_portrait);
            // Gives the portrait a course icon as its default drawable when the holder is built,
            // before any URL is bound.
            mPortrait.setDefaultDrawable(parent.getContext().getResources().getDrawable(R.drawable.ic_default_course));
            mLine = findViewById(R.id.divider_line);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_contacts_child_item;
    }

    @Override
    public void onBindViewHolder(ContactHolder contactHolder, CourseGroup cg, int position) {
        contactHolder.mName.setText(cg.getTitle());
        // The portrait gets the group's first image URL on every bind, so a reused row swaps the
        // previous group's image for this one.
        contactHolder.mPortrait.setUrl(cg.getFirstImg());
    }
}
