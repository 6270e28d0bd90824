/*
 * Renders each group member row for a list fragment that extends UserSearchFragment, which
 * supplies the search key, highlight color and choice state through the callback. onBindViewHolder
 * highlights names that match the search key and toggles the teacher labels. In choice mode it
 * shows a check box whose state comes from the fragment's selected and existing user maps.
 * setMasterUser marks one user id whose row gets the creator header instead of a divider.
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
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.ViewUtil;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;

public class GroupMemberAdapter extends ViewHolderAdapter<User, GroupMemberAdapter.MemberHolder> {
    private UserSearchFragment mCallBack;
    private String mMineId;
    private String masterUserId;
    public GroupMemberAdapter(Context ctx, ArrayList<User> data, UserSearchFragment callBack) {
        super(ctx, data);
        this.mCallBack = callBack;
        // The current user's id is loaded only when a callback is given; while mMineId is null, no
        // row is treated as the user's own.
        if (callBack != null) {
            mMineId = ImDbI.loadMineId(ctx);
        }
        
    }

    /**
     * The id is compared against User.getId in onBindViewHolder; GroupMemberFragment sets it
     * before refreshing the list so the new rows bind with it.
     */
    public void setMasterUser(String masterId){
        this.masterUserId = masterId;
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
        
        if (!TextUtils.isEmpty(mCallBack.getSearchKey())) {
            vh.mName.setText(ViewUtil.highLightString(user.getName(), mCallBack.getSearchKey(),
                    mCallBack.getKeyHighLightColor()));
        } else {
            vh.mName.setText(user.getName());
        }
        vh.mPortrait.setUrl(user.getAvatar());
        vh.mTeacherLabel.setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
        
        
        // deal choice
        boolean isMine =
                (mMineId != null && mMineId.equals(user.getId()));
        
        if (mCallBack.isChoiceMode()) {
            // The user's own row hides the check box with INVISIBLE, which keeps its space so
            // names stay aligned, and is disabled so the item click handler in UserSearchFragment
            // skips it.
            if (isMine) {
                vh.mCheckBox.setVisibility(View.INVISIBLE);
                vh.mParent.setEnabled(false);
            } else {
                vh.mCheckBox.setVisibility(View.VISIBLE);
                // Users who already exist are shown as checked with the unable drawable and a
                // disabled row, so they cannot be toggled; other users show the mark only while
                // selected, e.g. a selected, non-existing user gets cb_select visible with
                // ic_select_btn and an enabled row.
                boolean isExistences = mCallBack.isExistent(user);
                vh.mCheckBoxSelect.setVisibility(
                        isExistences || mCallBack.isSelect(user) ? View.VISIBLE : View.GONE);
                vh.mParent.setEnabled(!isExistences);
                vh.mCheckBoxSelect.setBackgroundResource(isExistences ? R.drawable.ic_select_unable_btn
                        : R.drawable.ic_select_btn);
            }
        } else {
            vh.mCheckBox.setVisibility(View.GONE);
        }
        
        // The master row gets the "创建者" (creator) header and no divider; otherwise the "成员"
        // (member) header appears only on the row at position 1, and every other row hides the
        // header, so a recycled view never keeps a stale header.
        if(masterUserId!=null && masterUserId.equals(user.getId())){
            vh.tv_top_identify.setVisibility(View.VISIBLE);
            vh.tv_top_identify.setText("创建者");
            vh.mLine.setVisibility(View.GONE);
        } else {
            vh.mLine.setVisibility(View.VISIBLE);
            if (position == 1) {
                vh.tv_top_identify.setVisibility(View.VISIBLE);
                vh.tv_top_identify.setText("成员");
            } else {
                vh.tv_top_identify.setVisibility(View.GONE);
            }
        }

        if (user.isTeacher()) {
            vh.tv_roleLab.setVisibility(View.VISIBLE);
        } else {
            vh.tv_roleLab.setVisibility(View.GONE);
        }

    }

    public static class MemberHolder extends ItemViewHolder {
        /**
         * Field initializers run after super(parent) returns, so these findViewById calls resolve
         * against the view already passed to ItemViewHolder.
         */
        TextView mName = (TextView) findViewById(R.id.tv_username);
        TextView mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
        ImageView mPortrait = (ImageView) findViewById(R.id.iv_portrait);
        View mLine = findViewById(R.id.divider_line);
        View mCheckBox = findViewById(R.id.fl_check_box);
        View mCheckBoxNormal = findViewById(R.id.cb_normal);
        View mCheckBoxSelect = findViewById(R.id.cb_select);
        TextView tv_roleLab = (TextView) findViewById(R.id.tv_roleLab);
        TextView tv_top_identify = (TextView) findViewById(R.id.tv_item_member_top_identify);
        
        public MemberHolder(View parent) {
            super(parent);
        }

    }

    /**
     * Narrows the superclass list to ArrayList with an unchecked cast, which throws
     * ClassCastException if another List type is stored.
     */
    @Override
    public ArrayList<User> getData() {
        return (ArrayList<User>) super.getData();
    }
    
}
