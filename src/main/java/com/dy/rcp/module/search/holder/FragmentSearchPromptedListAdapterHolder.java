/*
 * Binds one row of the search-suggestion list. The course title is shown with the part that
 * matches the current search key in red, and a tap opens that course's detail screen. setItemView
 * reads the key from the adapter, finds it in the title ignoring case, and colors only the first
 * match. One click listener is made per holder and is given the bound course on every bind.
 */
package com.dy.rcp.module.search.holder;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.entity.IntelSearchEntity;
import com.dy.rcp.module.search.adapter.FragmentSearchPromptedListAdapter;
import com.dy.rcpsdk.R;

/**
 * Fragment search prompted list adapter holder
 */
public class FragmentSearchPromptedListAdapterHolder extends ItemHolder<FragmentSearchPromptedListAdapter, IntelSearchEntity.DataBean.CoursesBean> {
    private TextView mTv;
    private OnClickItem mOnClickItem;

    public FragmentSearchPromptedListAdapterHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mOnClickItem = new OnClickItem();
        // The item view itself is cast to TextView, so the layout's root has to be a TextView.
        mTv = (TextView) holder.getItemView();
        mTv.setOnClickListener(mOnClickItem);
    }

    @Override
    public void setItemView(FragmentSearchPromptedListAdapter pagingAdapter, IntelSearchEntity.DataBean.CoursesBean coursesBean, CommonHolder holder, int position) {
        String title;
        if (coursesBean.getTitle() == null) {
            title = "";
        } else {
            title = coursesBean.getTitle();
        }

        String key = pagingAdapter.getKey();

        // This runs before the early return below, so the listener always holds the course of the
        // current row.
        mOnClickItem.setData(title, pagingAdapter, coursesBean);

        String title2 = title.toLowerCase();
        String key2 = "";

        if (!TextUtils.isEmpty(key)) {
            key2 = key.toLowerCase();
        }

        // Plain text is shown when there is no key, the title is empty, or the key is not in the
        // title. For example, key "java" and title "Learn Java" match at index 6 of the lowercased
        // title, so "Java" turns red.
        if (TextUtils.isEmpty(pagingAdapter.getKey()) || title.isEmpty() || title2.indexOf(key2) == -1) {
            mTv.setText(title);
            return ;
        }

        // Any failure while building the span falls back to the plain title.
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            int start = title2.indexOf(key2);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The end of the span is the start plus the length of the original key, measured
            // against the lowercased title.
            ssb.setSpan(colorSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTv.setText(ssb);
        } catch (Exception e) {
            e.printStackTrace();
            mTv.setText(title);
        }
    }

    @Override
    public boolean isSelectItem(FragmentSearchPromptedListAdapter fragmentSearchPromptedListAdapter, int i, Object itemData) {
        return  itemData instanceof IntelSearchEntity.DataBean.CoursesBean;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_fragment_search_prompted;
    }

    /**
     * Holds the data from the latest bind. onClick uses the course's own title and id, not mTitle.
     */
    class OnClickItem implements View.OnClickListener {
        private String mTitle;
        private FragmentSearchPromptedListAdapter mAdapter;
        private IntelSearchEntity.DataBean.CoursesBean mCourse;

        public void setData(String title, FragmentSearchPromptedListAdapter adapter, IntelSearchEntity.DataBean.CoursesBean coursesBean){
            mTitle = title;
            mAdapter = adapter;
            mCourse = coursesBean;
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(NewlyCourseDetailActivity.getIntent(v.getContext(), mCourse.getTitle(), mCourse.getId()));
        }
    }
}
