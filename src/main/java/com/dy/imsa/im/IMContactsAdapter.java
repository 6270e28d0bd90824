/*
 * Binds a contact list split into letter sections: each Letter key becomes a group row and each
 * User becomes a child row, with the map handed to SortAdapter for flattening and lookup. Child
 * rows are styled from three inputs read at bind time: the row's position in its group (divider),
 * the search key set through setKey (highlighted name), and the choice state asked of the callback
 * fragment (check mark and enabled state). Because that state is read on every bind, callers
 * change it and then call notifyDataSetChanged to redraw.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.SortAdapter;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.DefaultImageView;
import com.dy.sdk.adapter.CommonAdapter;

import java.util.List;
import java.util.Map;

public class IMContactsAdapter extends SortAdapter<IMContactsAdapter.Letter, User, IMContactsAdapter.GroupHolder,
        IMContactsAdapter.ChildHolder> {

    /**
     * Queried on every child bind, so selection changes show up only after the adapter is
     * notified.
     */
    private IMChoiceModeFragment<User> mCallBack;
    /**
     * Search text to highlight in names; null or empty means names are shown as plain text.
     */
    private String mKey;

    /**
     * Resolved once in the constructor so binding does not look up the color for each row.
     */
    protected int mKeyHighLightColor;

    public IMContactsAdapter(Context context, Map<Letter, List<User>> map, IMChoiceModeFragment callBack) {
        super(context, map);
        mCallBack = callBack;
        mKeyHighLightColor = context.getResources().getColor(R.color.font_green);
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public int getGroupLayoutId() {
        return R.layout.im_contacts_group_item;
    }

    @Override
    public GroupHolder onCreateGroupViewHolder(View convertView, ViewGroup parent) {
        return new GroupHolder(convertView);
    }

    @Override
    public void onBindGroupViewHolder(GroupHolder vh, Letter key, int position) {
        vh.mName.setText(key.getLetter());
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.im_contacts_child_item;
    }

    @Override
    public ChildHolder onCreateChildViewHolder(View convertView, ViewGroup parent) {
        return new ChildHolder(convertView);
    }

    @Override
    public void onBindChildViewHolder(ChildHolder vh, User user, int position) {
        // Both branches are needed because holders are reused: the last row of a group hides its
        // divider but keeps the space, and a recycled holder must get its line back.
        if(isAlignGroupBottom(position)){
            vh.mLine.setVisibility(View.INVISIBLE);
        }else{
            vh.mLine.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mKey)) {
            vh.mName.setText(ViewUtil.highLightString(user.getName(), mKey, mKeyHighLightColor));
        } else {
            vh.mName.setText(user.getName());
        }
        vh.mPortrait.setUrl(user.getAvatar());
        // A user the callback reports as existing always shows the mark with the disabled drawable
        // and its row disabled; any other user shows the normal mark only while selected, so
        // existing members can be neither picked nor dropped.
        if (mCallBack.isChoiceMode()) {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            boolean isExistent = mCallBack.isExistent(user);
            vh.mCheckBoxSelect.setVisibility((isExistent || mCallBack.isSelect(user)) ? View.VISIBLE : View.GONE);
            vh.mParent.setEnabled(!isExistent);
            vh.mCheckBoxSelect.setBackgroundResource(isExistent ? R.drawable.ic_select_unable_btn :
                    R.drawable.ic_select_btn);
        } else {
            // INVISIBLE rather than GONE keeps the check box's space, so the layout stays the same
            // in both modes.
            vh.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Section key; equality and hash use only the letter string, so a new Letter("B") finds the
     * same map entry or group index as the one the list was built with.
     */
    public static class Letter implements SortKey {
        String letter;

        public Letter() {
        }

        public Letter(String letter) {
            this.letter = letter;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Letter letter1 = (Letter) o;

            // Two Letters with null strings count as equal, matching hashCode's 0 for null.
            return letter != null ? letter.equals(letter1.letter) : letter1.letter == null;

        }

        @Override
        public int hashCode() {
            return letter != null ? letter.hashCode() : 0;
        }
    }

    public static class GroupHolder extends CommonAdapter.ViewHolder {
        TextView mName;

        public GroupHolder(View parent) {
            super(parent);
            mName = (TextView) findViewById(R.id.tv_group);
        }
    }

    public static class ChildHolder extends CommonAdapter.ViewHolder {
        DefaultImageView mPortrait;
        TextView mName;
        View mCheckBox;
        View mCheckBoxNormal, mCheckBoxSelect;
        View mLine;
        public ChildHolder(View parent) {
            super(parent);
            Resources resource=parent.getResources();
            // Same left, top and right padding as the header rows the fragment builds from this
            // layout; the bottom is 0.
            int left=resource.getDimensionPixelSize(R.dimen.default_user_margin_horizontal);
            int right=resource.getDimensionPixelSize(R.dimen.default_contact_margin_right);
            int top=resource.getDimensionPixelSize(R.dimen.default_user_margin_vertical);
            parent.setPadding(left,top,right,0);
            mName = (TextView) findViewById(R.id.tv_username);
            mPortrait = (DefaultImageView) findViewById(R.id.iv_portrait);
            mLine=findViewById(R.id.divider_line);
            mCheckBox = findViewById(R.id.fl_check_box);
            mCheckBoxNormal = findViewById(R.id.cb_normal);
            mCheckBoxSelect = findViewById(R.id.cb_select);
        }
    }
}
