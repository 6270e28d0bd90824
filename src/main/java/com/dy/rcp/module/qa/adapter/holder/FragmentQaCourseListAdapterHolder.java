/*
 * Binds one `CourseEntity` to a course row showing its first image, its title and its question
 * count. The title is highlighted with the adapter's key when one is set, and the count is looked
 * up in the adapter's map. `initViewHolder` must run before `setItemView`, because it finds the
 * views and creates the click listener. Each holder has one listener, which every bind re-points
 * at the current course. A tap starts `ActivityQaList` for that course's id and title.
 */
package com.dy.rcp.module.qa.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.TextViewHighlightUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.module.qa.activity.ActivityQaList;
import com.dy.rcp.module.qa.adapter.FragmentQaCourseListAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FragmentQaCourseListAdapterHolder extends ItemHolder<FragmentQaCourseListAdapter, CourseEntity> {

    private TextView mTvTitle;
    private TextView mTvCount;

    /**
     * One listener per holder; its target course changes on each bind as the row is reused.
     */
    private OnClickItem mClickItem;

    private SimpleDraweeView mImgPhoto;

    public FragmentQaCourseListAdapterHolder(int i) {
        super(i);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_qa_course;
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        mClickItem = new OnClickItem();

        mTvTitle = (TextView) commonHolder.findViewById(R.id.tvTitle);
        mTvCount = (TextView) commonHolder.findViewById(R.id.tvCount);
        mImgPhoto = (SimpleDraweeView) commonHolder.findViewById(R.id.imgPhoto);

        commonHolder.getItemView().setOnClickListener(mClickItem);

    }

    @Override
    public void setItemView(FragmentQaCourseListAdapter adapter, CourseEntity courseEntity, CommonHolder commonHolder, int i) {

        // Re-pointed first, so a tap on a reused row opens the course now shown, not an earlier
        // one.
        mClickItem.setCourse(courseEntity);

        // A null title becomes "", so both the plain and the highlighted paths get a string.
        String s = courseEntity.getTitle() == null ? "" : courseEntity.getTitle();

        // Gives 0 when the adapter has not yet merged info for this course id.
        int qaCount = adapter.getQaCount(courseEntity.get_id());

        String img = courseEntity.getFirstImg();

        mImgPhoto.setImageURI(img);

        setCountText(adapter, qaCount);
        setTitleText(adapter, s);
    }

    private void setTitleText(FragmentQaCourseListAdapter adapter,String title) {

        // Empty or null key means plain text; otherwise the title and the key go to
        // `TextViewHighlightUtil.highlight`.
        if(TextUtils.isEmpty(adapter.getKey())){
            mTvTitle.setText(title);
        } else {
            TextViewHighlightUtil.highlight(mTvTitle,title,adapter.getKey());
        }

    }

    private void setCountText(FragmentQaCourseListAdapter adapter , int qaCount){

        // Fills the `rcp_qa_total` format with the count, then marks the count's own digits in the
        // theme's auxiliary colour; for 12, the substring "12" is highlighted.
        String s = String.format(adapter.getContext().getString(R.string.rcp_qa_total),qaCount);

        TextViewHighlightUtil.highlight(mTvCount,s,""+qaCount,false,adapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));

    }

    @Override
    public boolean isSelectItem(FragmentQaCourseListAdapter qaCourseListFragmentAdapter, int i, Object o) {
        // Any `CourseEntity` item is drawn with this row type.
        return o instanceof CourseEntity;
    }

    class OnClickItem implements View.OnClickListener{

        private CourseEntity mCourse;

        public void setCourse(CourseEntity course) {
            this.mCourse = course;
        }

        @Override
        public void onClick(View v) {

            // The course is null until the first bind, so an early tap does nothing.
            if(mCourse != null){

                String title = mCourse.getTitle();
                String cid = mCourse.get_id();

                v.getContext().startActivity(ActivityQaList.getJumpIntent(v.getContext(),cid,title));

            }
        }
    }

}
