/*
 * Binds one course row in the course-search results and opens that course's detail screen on tap.
 * setItemView uses the course's ids to look up its activities and teacher through the adapter. It
 * then passes the first activity and the teacher to setCourseData, which writes every text and
 * image view. Only the first row also shows the adapter's total count. The course bound last is
 * kept in a field so the click listener knows which course to open.
 */
package com.dy.rcp.module.search.holder;

import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.module.home.util.PriceUtil;
import com.dy.rcp.module.search.adapter.FragmentCourseSearchAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Fragment course search adapter holder
 */
public class FragmentCourseSearchAdapterHolder extends ItemHolder<FragmentCourseSearchAdapter, CourseEntity> implements View.OnClickListener {
    private TextView mTvCount;
    private TextView mTvActivity;
    private SimpleDraweeView mImgPhoto;
    private TextView mTvName;
    private TextView mTvPrice;
    private TextView mTvCourseName;
    private View mBottomLine;
    /**
     * Set on each bind and read by onClick. Before the first bind it is null, and a tap does
     * nothing.
     */
    private CourseEntity mCourseEntity;

    public FragmentCourseSearchAdapterHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        // The click listener goes on the whole row view found by R.id.item, not on its children.
        View item = holder.findViewById(R.id.item);
        item.setOnClickListener(this);
        mTvCount = holder.findViewById(R.id.tvCount);
        mTvName = holder.findViewById(R.id.tvName);
        mTvActivity = holder.findViewById(R.id.tvActivity);
        mTvCourseName = holder.findViewById(R.id.tvCourseName);
        mTvPrice = holder.findViewById(R.id.tvPrice);
        mImgPhoto = holder.findViewById(R.id.imgPhoto);
        mBottomLine = holder.findViewById(R.id.bottomLine);
    }

    @Override
    public boolean isSelectItem(FragmentCourseSearchAdapter fragmentCourseSearchAdapter, int i, Object itemData) {
        // Any CourseEntity item picks this holder, whatever its position.
        return itemData instanceof CourseEntity;
    }

    @Override
    public void setItemView(FragmentCourseSearchAdapter pagingAdapter, CourseEntity courseEntity, CommonHolder holder, int position) {
        mCourseEntity = courseEntity;
        // Only the first activity is shown. A null or empty list becomes null, which setCourseData
        // shows as placeholder text.
        List<ActivityEntity> activity = pagingAdapter.getActivity(courseEntity.get_id());
        NewUserData.Data.Usr usr = pagingAdapter.getUsr(courseEntity.getUid());
        setCourseData(courseEntity, activity == null || activity.isEmpty() ? null : activity.get(0), usr);

        // The count header belongs to position 0 only. Every other row sets it to GONE so it takes
        // no space.
        if (position == 0) {
            mTvCount.setVisibility(View.VISIBLE);
            // The total comes from the adapter and is inserted into the rcp_course_total format
            // string.
            mTvCount.setText(String.format(pagingAdapter.getContext().getString(R.string.rcp_course_total), pagingAdapter.getTotalCount()));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_home_course_item_vertical;
    }

    @Override
    public void onClick(View v) {
        if (mCourseEntity != null) {
            v.getContext().startActivity(NewlyCourseDetailActivity.getIntent(v.getContext(), mCourseEntity.getTitle(), mCourseEntity.get_id()));
        }
    }

    /**
     * 设置课程内容
     * @param course   课程数据
     * @param activity  活动
     * @param uInfo   老师
     */
    public void setCourseData(CourseEntity course, ActivityEntity activity, NewUserData.Data.Usr uInfo){
        // Each value starts empty, so every view below is still written when its source is null.
        String photo = "";
        String name = "";
        String activityTitle = "";
        String courseName = "";
        String price;
        int priceColor;

        // 老师名称
        if (uInfo != null) {
            if (uInfo.getName() == null) {
                name = "";
            } else {
                name = uInfo.getName();
            }
        }

        // 活动
        if (activity != null) {
            if (activity.getTitle() == null) {
                activityTitle = "";
            } else {
                activityTitle = activity.getTitle();
            }
        } else {
            // With no activity at all, placeholder text is shown. An activity whose title is null
            // shows an empty string instead.
            activityTitle = "暂无活动";
        }

        if (course != null) {
            // 课程名
            if (course == null) {
                courseName = "";
            } else {
                courseName = course.getTitle();
            }

            // 课程图片
            if (course.getImgs() != null && !course.getImgs().isEmpty()) {
                // Only the first image of the course is used. With no images, the photo stays an
                // empty string.
                photo = course.getImgs().get(0);
            }

            // 售价
            price = PriceUtil.formatCoursePrice(course.getMaxPrice());
            priceColor = PriceUtil.getPriceColor(course.getMaxPrice());

        } else {
            // 售价
            price = PriceUtil.formatCoursePrice(0);
            priceColor = PriceUtil.getPriceColor(0);
        }

        mTvPrice.setText(price);
        mTvPrice.setTextColor(priceColor);
        mTvActivity.setText(activityTitle);
        mTvCourseName.setText(courseName);
        mTvName.setText(name);
        mImgPhoto.setImageURI(photo);
    }
}
