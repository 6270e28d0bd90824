/*
 * Search screen built on IMSearchFragment that lists User rows. On every bind, the adapter reads
 * state from the fragment passed as callBack: the search key and its highlight colour, whether
 * choice mode is on, and isExistent and isSelect for each user. initView fills the list with four
 * default-constructed users, builds the adapter, then runs the parent's initView() and
 * showSearchContent(). getAdapter returns that adapter.
 */
package com.dy.imsa.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IMSearchFragment;
import com.dy.imsa.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

public class MsgRecordAQSearchFragment extends IMSearchFragment {
    public static class MsgRecordAQSearchAdapter extends ViewHolderAdapter<User, MsgRecordAQSearchAdapter.MemberHolder> {
        public static class MemberHolder extends ItemViewHolder {
            /**
             * Field initializers run after the ItemViewHolder constructor receives parent, so
             * these lookups search the row view.
             */
            TextView mName = (TextView) findViewById(R.id.tv_username);
            TextView mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
            TextView mFromCourse = (TextView) findViewById(R.id.tv_from_course);
            ImageView mPortrait = (ImageView) findViewById(R.id.iv_portrait);
            View mLine = findViewById(R.id.divider_line);
            View mCheckBox = findViewById(R.id.fl_check_box);
            View mCheckBoxNormal = findViewById(R.id.cb_normal);
            View mCheckBoxSelect = findViewById(R.id.cb_select);

            public MemberHolder(View parent) {
                super(parent);
            }
        }

        private IMSearchFragment mCallBack;

        public MsgRecordAQSearchAdapter(Context ctx, List<User> data, IMSearchFragment callBack) {
            super(ctx, data);
            this.mCallBack = callBack;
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
        public void onBindViewHolder(MemberHolder vh, User user, int position) {
            // A null or empty key leaves the name plain. Otherwise the name goes through
            // ViewUtil.highLightString with the key and the callback's colour.
            if (!TextUtils.isEmpty(mCallBack.getSearchKey())) {
                vh.mName.setText(ViewUtil.highLightString(user.getName(), mCallBack.getSearchKey(), mCallBack.getKeyHighLightColor()));
            } else {
                vh.mName.setText(user.getName());
            }
            vh.mPortrait.setUrl(user.getAvatar());
            vh.mTeacherLabel.setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
            if (mCallBack.isChoiceMode()) {
                vh.mCheckBox.setVisibility(View.VISIBLE);
                // An existing user shows the tick in the unable style on a disabled row. Other
                // users show the tick only when selected. Example: isExistent false and isSelect
                // true give a visible ic_select_btn on an enabled row.
                boolean isExistent = mCallBack.isExistent(user);
                vh.mCheckBoxSelect.setVisibility((isExistent || mCallBack.isSelect(user)) ? View.VISIBLE : View.GONE);
                vh.mParent.setEnabled(!isExistent);
                vh.mCheckBoxSelect.setBackgroundResource(isExistent ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
            } else {
                // INVISIBLE rather than GONE keeps the box's space in the row.
                vh.mCheckBox.setVisibility(View.INVISIBLE);
            }
            // Both branches set visibility, so a reused row never keeps an earlier user's course
            // label.
            if (user.getFromCourse() != null) {
                vh.mFromCourse.setVisibility(View.VISIBLE);
                vh.mFromCourse.setText("来自: " + user.getFromCourse());
            } else {
                vh.mFromCourse.setVisibility(View.GONE);
            }
        }
    }

    List<User> data;
    MsgRecordAQSearchAdapter mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.im_group_member_search_fragment;
    }

    @Override
    public void searchByService(int pageNo) {


    }

    @Override
    public ArrayList getLocalResult() {
        return null;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        data = new ArrayList<>();
        data.add(new User());
        data.add(new User());
        data.add(new User());
        data.add(new User());
        mAdapter = new MsgRecordAQSearchAdapter(getContext(), data, this);
        // mAdapter is assigned first, so getAdapter already returns it while the parent's
        // initView() and showSearchContent() run.
        initView();
        showSearchContent();
    }

    @Override
    public CommonAdapter getAdapter() {
        return mAdapter;
    }
}
