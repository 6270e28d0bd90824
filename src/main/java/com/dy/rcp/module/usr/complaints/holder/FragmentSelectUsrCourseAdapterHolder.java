/*
 * Binds one course row in the picker: title with the search key highlighted, a mark when its id
 * equals the adapter's selected id, a top line on the first row and no divider on the last. The
 * holder creates one click listener when it is set up and rebinds it to the current course and
 * adapter each time. A click on a course that is not already selected redraws the list and hands
 * that course to the adapter's selectCourse.
 */
package com.dy.rcp.module.usr.complaints.holder;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.rcp.module.usr.complaints.adapter.FragmentSelectUsrCourseAdapter;
import com.dy.rcpsdk.R;

public class FragmentSelectUsrCourseAdapterHolder extends ItemHolder<FragmentSelectUsrCourseAdapter, CourseContactEntity> {
    private TextView mTvName;
    private View mImg;
    private View mHeadLine;
    private View mDivider;
    private OnClickItemListener mClickListener;

    public FragmentSelectUsrCourseAdapterHolder(int position) {
        super(position);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mTvName = (TextView) holder.findViewById(R.id.tv_select);
        mImg = (View) holder.findViewById(R.id.btn_select);
        mHeadLine = (View) holder.findViewById(R.id.headLine);
        mDivider = (View) holder.findViewById(R.id.divider);
        mClickListener = new OnClickItemListener();
        // The listener is attached once here; setCourseContactEntity in each bind keeps it
        // pointing at the course this reused row shows.
        holder.getItemView().setOnClickListener(mClickListener);
    }

    @Override
    public void setItemView(FragmentSelectUsrCourseAdapter adapter, CourseContactEntity entity, CommonHolder holder, int position) {
        String courseName = entity.getTitle() == null ? "" : entity.getTitle();
        setCourseName(adapter, courseName);
        mClickListener.setCourseContactEntity(entity, adapter);
        String _id = entity.get_id();
        //选中ID与本ID相同
        if (adapter.getSelectId() != null && entity.get_id() != null && _id.equals(adapter.getSelectId())) {
            mImg.setVisibility(View.VISIBLE);
        } else {
            mImg.setVisibility(View.GONE);
        }

        //第一条
        if (position == 0) {
            mHeadLine.setVisibility(View.VISIBLE);
        } else {
            mHeadLine.setVisibility(View.GONE);
        }
        //最后一条
        if (position == adapter.getItemCount() - 1) {
            mDivider.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示课程名称
     * 将搜索到的内容设置颜色
     */
    private void setCourseName(FragmentSelectUsrCourseAdapter fragmentSelectUsrCourseAdapter, String courseName) {
        String keyStr = fragmentSelectUsrCourseAdapter.getKey();
        //当前关键字为空 直接显示
        if (TextUtils.isEmpty(keyStr)) {
            mTvName.setText(courseName);
            return;
        }
        //当前名称中不包含此关键字 直接显示
        int keyStart = courseName.indexOf(keyStr);
        if (keyStart == -1) {
            mTvName.setText(courseName);
            return;
        }
        //有关键字 显示关键字颜色
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(courseName);
            //关键字文字颜色
            ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(fragmentSelectUsrCourseAdapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));
            //设置关键字文字颜色
            builder.setSpan(redForegroundColorSpan, keyStart, keyStart + keyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvName.setText(builder);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            mTvName.setText(courseName);
        }

    }


    @Override
    public boolean isSelectItem(FragmentSelectUsrCourseAdapter fragmentSelectUsrCourseAdapter, int position, Object item) {
        if (item instanceof CourseContactEntity) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_fragment_item_usr_course;
    }


    /**
     * Holds the course and adapter from the latest bind; onClick reads them when the row is
     * tapped.
     */
    class OnClickItemListener implements View.OnClickListener {
        private CourseContactEntity mCourseContactEntity;
        private FragmentSelectUsrCourseAdapter mAdapter;

        /**
         * 向点击事件中设置选中课程
         *
         * @param courseContactEntity
         */
        public void setCourseContactEntity(CourseContactEntity courseContactEntity, FragmentSelectUsrCourseAdapter mAdapter) {
            this.mCourseContactEntity = courseContactEntity;
            this.mAdapter = mAdapter;

        }


        @Override
        public void onClick(View v) {
            // A row without a course or without an id ignores the tap.
            if (mCourseContactEntity == null || mCourseContactEntity.get_id() == null) {
                return;
            }
            // Tapping the course that is already selected does nothing; it does not clear the
            // selection.
            if (mAdapter.getSelectId() != null && mCourseContactEntity.get_id() != null && mAdapter.getSelectId().equals(mCourseContactEntity.get_id())) {
                return;
            }
            // The list is redrawn first, and then the course is passed to the adapter's
            // selectCourse.
            mAdapter.notifyDataSetChanged();
            mAdapter.selectCourse(mCourseContactEntity);
        }

    }

}
