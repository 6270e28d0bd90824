/*
 * Feeds an expandable address list in which each AddressGroup becomes a header row and each
 * AddressChild becomes either a member row or a loading-state row. getChildView picks the row kind
 * from AddressChild.isNull and delegates to getChildAddress or getChildLoad. Each of these reuses
 * a recycled view through the holder kept in its tag. When a UserChoiceFragment callback is in
 * choice mode, member rows show checkboxes whose state is read from the callback by cid. The
 * search key and highlight colour are read only when rows bind, so changing them shows up on the
 * next redraw.
 */
package com.dy.imsa.im.addresslist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.adapter.viewholder.MemberHolder;
import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.bean.AddressGroup;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.LoadStateItemView;
import com.dy.sdk.utils.ThemeUtil;

import java.util.List;

public class AddressListAdapter extends BaseExpandableListAdapter {

    public static final int TYPE_CHILD_ADDRESS = 0;
    public static final int TYPE_CHILD_LOAD = 1;

    boolean isCreateGroup;//是否是创建群聊页面中的通讯录
    List<AddressGroup> groups;
    String searchKey;
    Context context;
    /**
     * Null when built by the two-argument constructor, which keeps checkboxes hidden on every
     * member row.
     */
    private UserChoiceFragment callBack;
    /**
     * Stays 0 until setHighLightColor is called, and is used only while the search key is
     * non-empty.
     */
    int highLightColor;

    public AddressListAdapter(Context context, List<AddressGroup> groups) {
        this(context, groups, null, false);
    }

    public AddressListAdapter(Context context,
                              List<AddressGroup> groups,
                              UserChoiceFragment callBack,
                              boolean isFromCreateGroup) {
        this.context = context;
        this.groups = groups;
        this.callBack = callBack;
        isCreateGroup = isFromCreateGroup;
    }

    /**
     * A null argument empties the list already held, which can be the same list object the caller
     * passed in. Any other list is adopted by reference rather than copied into the old one.
     */
    public void refresh(List<AddressGroup> data) {
        if (data == null) {
            groups.clear();
        } else {
            groups = data;
        }
        notifyDataSetChanged();
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Does not notify, so rows already on screen keep their old highlighting until they are bound
     * again, for example after refresh.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public List<AddressGroup> getGroups() {
        return groups;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Must agree with the dispatch in getChildView, so that the list only hands back a
        // recycled view built for the same kind of row.
        return getChildType(groups.get(groupPosition).getAddressChildList().get(childPosition));
    }

    public int getChildType(AddressChild addressChild) {
        // Placeholder children render as load-state rows, and all other children render as member
        // rows.
        return addressChild.isNull() ? TYPE_CHILD_LOAD : TYPE_CHILD_ADDRESS;
    }

    @Override
    public int getChildTypeCount() {
        // Matches the two constants 0 and 1, which the list uses to keep separate pools of
        // recycled views.
        return 2;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        AddressGroup addressGroup = groups.get(groupPosition);
        // A group whose child list is null counts as having zero children rather than failing.
        return addressGroup.getAddressChildList() == null ? 0 : addressGroup.getAddressChildList().size();
    }

    @Override
    public AddressGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public AddressChild getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getAddressChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id does not follow an item when
        // the data changes. Child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list_group, parent, false);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled header always shows the current expansion state.
        groupHolder.iv_arrow.setImageResource(isExpanded ? R.drawable.arrow_common_down : R.drawable.arrow_common_right);

        if (isCreateGroup && ThemeUtil.isStudent(context)) { //是学生，并且是创建分组的通讯录界面  不显示箭头
            groupHolder.iv_arrow.setVisibility(View.GONE);
            groupHolder.lin_list_group.setBackgroundColor(context.getResources().getColor(R.color.color_bg_common_blue_grey));
        } else {
            groupHolder.iv_arrow.setVisibility(View.VISIBLE);
        }

        AddressGroup addressGroup = getGroup(groupPosition);
        groupHolder.tv_text.setText(addressGroup.getTitle());

        if (isCreateGroup) {//是创建分组的通讯录界面  不显示人数标记
            groupHolder.tv_count.setVisibility(View.GONE);
        } else {
            // A count of 0 or less hides the badge. A count of 3 shows the text "3".
            if (addressGroup.getCount() > 0) {
                groupHolder.tv_count.setVisibility(View.VISIBLE);
                groupHolder.tv_count.setText(String.valueOf(addressGroup.getCount()));
            } else {
                groupHolder.tv_count.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        AddressChild addressChild = getChild(groupPosition, childPosition);

        int type = getChildType(addressChild);

        if (type == TYPE_CHILD_ADDRESS) {
            return getChildAddress(addressChild, groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return getChildLoad(addressChild, groupPosition, childPosition, isLastChild, convertView, parent);
        }

    }

    public View getChildAddress(AddressChild addressChild, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        MemberHolder memberHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_group_member_item, parent, false);
            memberHolder = new MemberHolder(convertView);
            convertView.setTag(memberHolder);
        } else {
            memberHolder = (MemberHolder) convertView.getTag();
        }

        // A null or empty key shows the plain title. Otherwise the title, key and colour are
        // passed to ViewUtil.highLightString.
        if (!TextUtils.isEmpty(getSearchKey())) {
            memberHolder.mName.setText(ViewUtil.highLightString(addressChild.getTitle(), getSearchKey(), getHighLightColor()));
        } else {
            memberHolder.mName.setText(addressChild.getTitle());
        }

        // A default resource id of 0 leaves the portrait's current default drawable unchanged. The
        // avatar url is set afterwards in every case.
        if (addressChild.getDefaultResId() != 0) {
            memberHolder.mPortrait.setDefaultDrawable(parent.getContext().getResources().getDrawable(addressChild.getDefaultResId()));
        }
        memberHolder.mPortrait.setUrl(addressChild.getAvatar());

        //是否显示多选框
        if (callBack != null && callBack.isChoiceMode()) {
            memberHolder.mCheckBox.setVisibility(View.VISIBLE);

            // A member that already exists is shown ticked with the disabled icon, and its row is
            // disabled so it cannot be toggled. Any other member is ticked only when the callback
            // reports it as selected.
            boolean isExistent = callBack.isExistent(addressChild.getCid());
            memberHolder.mCheckBoxSelect.setVisibility((isExistent || callBack.isSelect(addressChild.getCid())) ? View.VISIBLE : View.GONE);
            memberHolder.mParent.setEnabled(!isExistent);

            memberHolder.mCheckBoxSelect.setBackgroundResource(isExistent ? R.drawable.ic_select_unable_btn : R.drawable.ic_select_btn);
        } else {
            // Only the checkbox container is hidden here, so the inner tick keeps whatever state
            // it was last bound with.
            memberHolder.mCheckBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    public View getChildLoad(AddressChild addressChild, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LoadHolder loadHolder;

        if (convertView == null) {
            // Load rows are built in code instead of being inflated, and the holder's root is the
            // LoadStateItemView itself.
            loadHolder = new LoadHolder(new LoadStateItemView(context));
            convertView = loadHolder.getParent();
            convertView.setTag(loadHolder);
        } else {
            loadHolder = (LoadHolder) convertView.getTag();
        }

        // The state is applied again on each bind, because a recycled load view may still show the
        // state of an earlier child.
        loadHolder.loadStateItemView.showState(addressChild.getState());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupHolder extends ItemViewHolder {

        /**
         * Java runs these field initializers after super(itemView) returns, so findViewById can
         * search the root view that the superclass already received.
         */
        View lin_list_group = findViewById(R.id.lin_item_list_group);
        ImageView iv_arrow = findViewById(R.id.ic_arrow);
        TextView tv_text = findViewById(R.id.tv_text);
        TextView tv_count = findViewById(R.id.tv_group_count);

        public GroupHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LoadHolder extends ItemViewHolder {

        LoadStateItemView loadStateItemView;

        /**
         * Starts in the wait state when first built, until getChildLoad applies the child's own
         * state.
         */
        public LoadHolder(LoadStateItemView loadStateItemView) {
            super(loadStateItemView);
            this.loadStateItemView = loadStateItemView;
            this.loadStateItemView.showLoadWait();
        }
    }

}
