/*
 * Holds the child views of a member row: name, teacher label, portrait, divider and a checkbox.
 * Every view is looked up once, in the constructor, so binding code reuses these references
 * instead of searching the row again.
 */
package com.dy.imsa.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.view.DefaultImageView;

public class MemberHolder extends ItemViewHolder {
    public TextView mName;
    public TextView mTeacherLabel;
    public DefaultImageView mPortrait;
    public View mLine;
    public View mCheckBox;
    public View mCheckBoxNormal;
    public View mCheckBoxSelect;

    public MemberHolder(View parent) {
        super(parent);
        
        mName = (TextView) findViewById(R.id.tv_username);
        mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
        mPortrait = (DefaultImageView) findViewById(R.id.iv_portrait);
        mLine = findViewById(R.id.divider_line);
        // The checkbox is held as three separate views, a container plus two state views, which
        // binding code can show or hide independently.
        mCheckBox = findViewById(R.id.fl_check_box);
        mCheckBoxNormal = findViewById(R.id.cb_normal);
        mCheckBoxSelect = findViewById(R.id.cb_select);
    }
}
