/*
 * Renders users found by a member search when creating a group. It takes the search key, highlight
 * color, choice mode and selection state from the UserSearchFragment it is given. Each bind
 * highlights the key in the name and shows the teacher label and the course source. In choice mode
 * it also draws a checkbox that reflects whether the user is already present or selected.
 */
package com.dy.imsa.im.addresslist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.ViewUtil;

import java.util.List;

import org.cny.awf.view.ImageView;

public class CreateGroupMemberSearchAdapter extends ViewHolderAdapter<User, CreateGroupMemberSearchAdapter.MemberHolder> {
    private UserSearchFragment mCallBack;
    public CreateGroupMemberSearchAdapter(Context ctx, List<User> data, UserSearchFragment callBack) {
        super(ctx, data);
        mCallBack = callBack;
    }

    @Override
    public MemberHolder onCreateViewHolder(View itemView, ViewGroup parent) {
        MemberHolder memberHolder = new MemberHolder(itemView);
        // The highlight color comes from the callback, not from the row's user, so it is set once
        // when each holder is created.
        memberHolder.mTeacherLabel.setTextColor(mCallBack.getKeyHighLightColor());
        return memberHolder;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_member_search_item;
    }

    @Override
    public void onBindViewHolder(MemberHolder vh, User data, int position) {
        // With an empty key the name is shown plain, with no highlight.
        if (!TextUtils.isEmpty(mCallBack.getSearchKey())) {
            vh.mName.setText(ViewUtil.highLightString(  data.getName(),mCallBack.getSearchKey(),  mCallBack.getKeyHighLightColor()));
        } else {
            vh.mName.setText(data.getName());
        }

        vh.mPortrait.setUrl(data.getAvatar());

        vh.mTeacherLabel.setVisibility(data.isTeacher() ? View.VISIBLE : View.GONE);

        //复选框
        if (mCallBack.isChoiceMode()) {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            // Users that already exist are shown ticked with the disabled drawable and their row
            // is disabled. Other users show the tick only while they are selected.
            boolean isExistent = mCallBack.isExistent(data);
            vh.mCheckBoxSelect.setVisibility(isExistent || mCallBack.isSelect(data) ? View.VISIBLE : View.GONE);
            vh.mParent.setEnabled(!isExistent);
            vh.mCheckBoxSelect.setBackgroundResource(isExistent ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
        } else {
            // INVISIBLE keeps the checkbox's space, so rows line up the same way in both modes.
            vh.mCheckBox.setVisibility(View.INVISIBLE);
        }

        // The label shows only when a course source was set on the user. The search fragment fills
        // it while parsing results.
        if (data.getFromCourse() != null) {
            vh.mFromCourse.setVisibility(View.VISIBLE);
            vh.mFromCourse.setText("来自: " + data.getFromCourse());
        } else {
            vh.mFromCourse.setVisibility(View.GONE);
        }


    }


    /**
     * Holds the row's views, looked up once per inflated item view so binds do not search the
     * layout again.
     */
    public static class MemberHolder extends ItemViewHolder {
        TextView mName;
        TextView mTeacherLabel;
        TextView mFromCourse;
        ImageView mPortrait;
        View mLine;
        View mCheckBox;
        View mCheckBoxNormal;
        View mCheckBoxSelect;

        public MemberHolder(View itemView) {
            super(itemView);
            mName = (TextView) findViewById(R.id.tv_username);
            mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
            mFromCourse = (TextView) findViewById(R.id.tv_from_course);
            mPortrait = (ImageView) findViewById(R.id.iv_portrait);
            mLine = findViewById(R.id.divider_line);
            mCheckBox = findViewById(R.id.fl_check_box);
            mCheckBoxNormal = findViewById(R.id.cb_normal);
            mCheckBoxSelect = findViewById(R.id.cb_select);

        }

    }


}
