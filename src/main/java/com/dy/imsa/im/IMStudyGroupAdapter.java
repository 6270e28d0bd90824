/*
 * Binds StudyGroup search results into the member-search row layout. Each bind asks the owning
 * IMSearchFragment for the current key and highlight colour. When there is a key, the matching
 * part of the group name is highlighted. The member count is shown in the course field, and the
 * teacher label and checkbox are hidden.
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
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.util.ViewUtil;
import org.cny.awf.view.ImageView;

import java.util.List;

/**
 * 小组搜索结果: 头像、名字(关键字高亮)以及人数
 */
public class IMStudyGroupAdapter extends ViewHolderAdapter<StudyGroup, IMStudyGroupAdapter.GroupHolder> {
    /**
     * Read on every bind, so rows reflect the fragment's key at the time they are drawn.
     */
    private final IMSearchFragment mCallBack;

    public IMStudyGroupAdapter(Context ctx, List<StudyGroup> data, IMSearchFragment callBack) {
        super(ctx, data);
        mCallBack = callBack;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_member_search_item;
    }

    @Override
    public GroupHolder onCreateViewHolder(View itemView, ViewGroup parent) {
        return new GroupHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupHolder vh, StudyGroup group, int position) {
        String key = mCallBack.getSearchKey();
        // With an empty or null key, as on the all-groups page, the name is shown plain.
        if (!TextUtils.isEmpty(key)) {
            vh.mName.setText(ViewUtil.highLightString(group.getName(), key, mCallBack.getKeyHighLightColor()));
        } else {
            vh.mName.setText(group.getName());
        }
        vh.mPortrait.setUrl(group.getImg());
        vh.mCount.setVisibility(View.VISIBLE);
        // The count goes in the field that member rows use for the course; for example, 12 shows
        // "12人".
        vh.mCount.setText(group.getCount() + "人");
        // The layout is shared with member rows, so the widgets that only members use are hidden.
        vh.mTeacherLabel.setVisibility(View.GONE);
        vh.mCheckBox.setVisibility(View.GONE);
    }

    public static class GroupHolder extends ItemViewHolder {
        TextView mName;
        TextView mCount;
        TextView mTeacherLabel;
        ImageView mPortrait;
        View mCheckBox;

        public GroupHolder(View parent) {
            super(parent);
            mName = (TextView) findViewById(R.id.tv_username);
            mCount = (TextView) findViewById(R.id.tv_from_course);
            mTeacherLabel = (TextView) findViewById(R.id.tv_teacher_label);
            mPortrait = (ImageView) findViewById(R.id.iv_portrait);
            mCheckBox = findViewById(R.id.fl_check_box);
        }
    }
}
