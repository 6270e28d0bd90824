/*
 * Binds user search results into member rows: the name with the search key highlighted, the
 * avatar, a teacher label and, in choice mode, a check box. The check box state comes from the
 * search fragment passed in. Existing members show a check drawn with the disabled image and their
 * row is disabled, while other users show the check only while selected.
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

public class IMGroupMemberSearchAdapter extends ViewHolderAdapter<User, IMGroupMemberSearchAdapter.MemberHolder> {

    private IMUserSearchFragment mCallBack;

    public IMGroupMemberSearchAdapter(Context context, List<User> datas, IMUserSearchFragment callBack) {
        super(context, datas);
        this.mCallBack = callBack;
    }

    @Override
    public MemberHolder onCreateViewHolder(View view, ViewGroup viewGroup) {
        MemberHolder holder = new MemberHolder(view);
        return holder;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_group_member_item;
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, User item, int position) {

        // Highlighting is applied only when the key is non-empty, using the fragment's highlight
        // colour.
        if (!TextUtils.isEmpty(mCallBack.getSearchKey())) {
            holder.mName.setText(ViewUtil.highLightString(item.getName(),
                    mCallBack.getSearchKey(), mCallBack.getKeyHighLightColor()));
        } else {
            holder.mName.setText(item.getName());
        }
        holder.mPortrait.setUrl(item.getAvatar());
        holder.mTeacherLabel.setVisibility(item.isTeacher() ? View.VISIBLE : View.GONE);

        if (mCallBack.isChoiceMode()) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // Existing members always show the check, drawn with the unable image, and their row
            // gets setEnabled(false).
            boolean isExistent = mCallBack.isExistent(item);
            holder.mCheckBoxSelect.setVisibility(isExistent || mCallBack.isSelect(item)
                    ? View.VISIBLE : View.GONE);
            holder.mParent.setEnabled(!isExistent);
            holder.mCheckBoxSelect.setBackgroundResource(isExistent
                    ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
        } else {
            // INVISIBLE rather than GONE keeps the check box's space in the row layout.
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Java runs these field initializers after super(view) returns, so each findViewById runs only
     * once the ItemViewHolder constructor has finished with the row view.
     */
    public static class MemberHolder extends ItemViewHolder {
        TextView mName = (TextView) findViewById(R.id.tv_username);
        TextView mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
        ImageView mPortrait = (ImageView) findViewById(R.id.iv_portrait);
        View mLine = findViewById(R.id.divider_line);
        View mCheckBox = findViewById(R.id.fl_check_box);
        View mCheckBoxNormal = findViewById(R.id.cb_normal);
        View mCheckBoxSelect = findViewById(R.id.cb_select);

        public MemberHolder(View view) {
            super(view);
        }
    }
}
