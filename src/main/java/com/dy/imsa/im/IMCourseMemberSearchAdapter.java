/*
 * Binds User search results into member rows. At each bind it asks the owning IMUserSearchFragment
 * for the current keyword, highlight colour, choice mode and selection state. Those answers are
 * read fresh on every bind, so a change in the fragment's keyword or picks shows on rows bound
 * after the change.
 */
package com.dy.imsa.im;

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

public class IMCourseMemberSearchAdapter extends ViewHolderAdapter<User, IMCourseMemberSearchAdapter.MemberHolder> {
    /**
     * The fragment is set once in the constructor and is asked for the search state on every bind.
     */
    private IMUserSearchFragment mCallBack;

    public IMCourseMemberSearchAdapter(Context ctx, List<User> data, IMUserSearchFragment callBack) {
        super(ctx, data);
        mCallBack = callBack;
    }

    @Override
    public MemberHolder onCreateViewHolder(View convertView, ViewGroup parent) {
        return new MemberHolder(convertView);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_member_search_item;
    }

    @Override
    public void onBindViewHolder(MemberHolder vh, final User user, int position) {
        // An empty or null key skips ViewUtil.highLightString and shows the plain name.
        if (!TextUtils.isEmpty(mCallBack.getSearchKey())) {
            vh.mName.setText(ViewUtil.highLightString(user.getName(), mCallBack.getSearchKey(),
                    mCallBack.getKeyHighLightColor()));
        } else {
            vh.mName.setText(user.getName());
        }
        vh.mPortrait.setUrl(user.getAvatar());
        vh.mTeacherLabel.setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);

        if (mCallBack.isChoiceMode()) {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            // Members that are already in the group always show the tick, use the greyed tick
            // drawable and have their row disabled. Other members show the normal tick only after
            // they are picked.
            boolean isExistent = mCallBack.isExistent(user);
            //已存在的成员显示为选中且不可点击
            vh.mCheckBoxSelect.setVisibility((isExistent || mCallBack.isSelect(user)) ? View.VISIBLE : View.GONE);
            vh.mParent.setEnabled(!isExistent);
            vh.mCheckBoxSelect.setBackgroundResource(
                    isExistent ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
        } else {
            // INVISIBLE, unlike GONE, keeps the checkbox's space, so the rest of the row keeps its
            // place outside choice mode.
            vh.mCheckBox.setVisibility(View.INVISIBLE);
        }

        // The course-origin line appears only when the user carries a course name, and it is shown
        // with a fixed prefix.
        if (user.getFromCourse() != null) {
            vh.mFromCourse.setVisibility(View.VISIBLE);
            vh.mFromCourse.setText("来自: " + user.getFromCourse());
        } else {
            vh.mFromCourse.setVisibility(View.GONE);
        }
    }


    public static class MemberHolder extends ItemViewHolder {
        TextView mName;
        TextView mTeacherLabel;
        TextView mFromCourse;
        ImageView mPortrait;
        View mLine;
        View mCheckBox;
        View mCheckBoxNormal;
        View mCheckBoxSelect;

        public MemberHolder(View parent) {
            super(parent);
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
