/*
 * Binds User rows to MemberHolder views in a group member list. Each bind asks the owning
 * IMChoiceModeFragment whether choice mode is on and whether the user is already a member or
 * currently selected.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.MemberHolder;
import com.dy.imsa.bean.User;

import java.util.List;

public class IMGroupMemberAdapter extends ViewHolderAdapter<User, MemberHolder> {

    /**
     * Used on every bind, so a null callback fails at the first row.
     */
    private IMChoiceModeFragment<User> mCallBack;

    public IMGroupMemberAdapter(Context ctx, List<User> d, IMChoiceModeFragment callback) {
        super(ctx, d);
        mCallBack = callback;
    }

    @Override
    public MemberHolder onCreateViewHolder(View convertView, ViewGroup parent) {
        return new MemberHolder(convertView);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_group_member_item;
    }


    @Override
    public void onBindViewHolder(MemberHolder vh, User user, int position) {
        vh.mName.setText(user.getName());
        vh.mPortrait.setUrl(user.getAvatar());
        vh.mTeacherLabel.setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
        // In choice mode, existing members show the check mark on the disabled background and
        // their row is disabled so it cannot be toggled. Selected users show the normal check
        // mark, and the rest hide it. Outside choice mode the checkbox is INVISIBLE, so it keeps
        // its space in the layout.
        if (mCallBack.isChoiceMode()) {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            boolean isExistent = mCallBack.isExistent(user);
            vh.mCheckBoxSelect.setVisibility(isExistent || mCallBack.isSelect(user) ? View.VISIBLE : View.GONE);
            vh.mParent.setEnabled(!isExistent);
            vh.mCheckBoxSelect.setBackgroundResource(isExistent ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
        } else {
            vh.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

}
