/*
 * Renders a mixed course home feed in which each entry's type string ("advert", "course" or
 * "line") becomes a view type, and course entries become a vertical or horizontal nested list
 * depending on their attrs. onBindHolder passes through dealDatas, which works out the view type
 * again from the position and calls the matching update method. Each nested course list gets a
 * MainCourseListAdapter that is cached per holder in adapterMap, so rebinding a recycled holder
 * refreshes that adapter's data instead of building a new one. Taps on the banner, a course row or
 * a title link start other screens through mContext, which some paths cast to Activity.
 */
package com.dy.rcp.view.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.activity.NewAllCourseActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.bean.CourseMainNewBean;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.view.ImageView;

public class MainListAdapter extends BaseRecyclerAdapter<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> {
    private Context mContext;

    /**
     * String constants match entity.getType(); the int constants are view types, and 0 stands for
     * an unrecognised type or position.
     */
    public static final String TYPE_ADV_STR = "advert";
    public static final int TYPE_ADV = 1;
    public static final String TYPE_COURSE_STR = "course";
    public static final int TYPE_COURSE_VERTICAL = 2;
    public static final int TYPE_COURSE_HORIZONTAL = 3;
    public static final String TYPE_DIVIDER_STR = "line";
    public static final int TYPE_DIVIDER = 4;

    /**
     * Holds one nested adapter per holder, created on that holder's first course bind and reused
     * on later binds; this class never removes entries.
     */
    private Map<MainHolder, MainCourseListAdapter> adapterMap;

    public MainListAdapter(Context context, List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> list) {
        super(list);
        mContext = context;
        adapterMap = new HashMap<>();
    }

    @Override
    public int getItemType(int position) {
        int itemType = 0;
        // Positions at or past the list end, and null entries, fall back to type 0.
        if (position >= mList.size()) {
            return itemType;
        }
        CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity entity =
                mList.get(position);
        if (entity == null) return itemType;
        String type = entity.getType();
        // A type string that matches no case leaves itemType at 0.
        switch (type) {
            case TYPE_ADV_STR:
                itemType = 1;
                break;
            case TYPE_COURSE_STR:
                // A course entry without attrs, or not marked vertical, is shown horizontally.
                if (entity.getAttrs() != null && entity.getAttrs().isVerticalStyle()) {
                    itemType = TYPE_COURSE_VERTICAL;
                } else {
                    itemType = TYPE_COURSE_HORIZONTAL;
                }

                break;
            case TYPE_DIVIDER_STR:
                itemType = TYPE_DIVIDER;
                break;
        }
        return itemType;
    }

    @Override
    protected BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The holder starts as whatever the parent's tag holds and is replaced by a new MainHolder
        // for each of the four known types; vertical and horizontal inflate the same layout and
        // differ only in the layout manager set at bind time.
        MainHolder vHolder = (MainHolder) parent.getTag();
        if (viewType == TYPE_ADV) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_adv, null);
            vHolder = new MainHolder(view);
        } else if (viewType == TYPE_DIVIDER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_divider_view, null);
            vHolder = new MainHolder(view);
        } else if (viewType == TYPE_COURSE_VERTICAL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_course_list_layout, null);
            vHolder = new MainHolder(view);
        } else if (viewType == TYPE_COURSE_HORIZONTAL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_course_list_layout, null);
            vHolder = new MainHolder(view);
        }
        return vHolder;
    }

    @Override
    protected void onBindHolder(RecyclerView.ViewHolder holder, int position, CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity data) {
        dealDatas(position, (MainHolder) holder, data);
    }

    private void dealDatas(int position, MainHolder mainHolder,
                           CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity entity) {
        if (entity == null) return;
        // The type is worked out from the position again, so it always agrees with the type used
        // to create this holder.
        final int type = getItemType(position);
        switch (type) {
            case TYPE_ADV:
                updateAdvPhoto(mainHolder, entity);
                break;
            case TYPE_COURSE_VERTICAL:
                updateVerticalCourse(mainHolder, entity);
                break;
            case TYPE_COURSE_HORIZONTAL:
                updateHorizontalCourse(mainHolder, entity);
                break;
            case TYPE_DIVIDER:
                updateDivider(mainHolder);
                break;
        }
    }

    private void updateAdvPhoto(MainHolder mainHolder,
                                final CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity adv_entity) {
        // Uses the first image URL, or an empty string when the list is null or empty.
        String url = adv_entity.getImgs() != null && adv_entity.getImgs().size() > 0 ?
                adv_entity.getImgs().get(0) : "";
        mainHolder.civ_adv.setUrl(url);

        // The listener is set on every bind, so a recycled holder opens the entity it now shows.
        View.OnClickListener clickTagListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adv_entity.click(mContext);
            }
        };
        mainHolder.civ_adv.setTag(clickTagListener);
        mainHolder.civ_adv.setOnClickListener(clickTagListener);
        // Updates CTools.screenWidth, which the height below reads; this cast throws if mContext
        // is not an Activity.
        CTools.getWindowWH((Activity) mContext);

        ViewGroup.LayoutParams layoutParams = mainHolder.civ_adv.getLayoutParams();
        if (layoutParams != null) {
            // The banner keeps a 3.2:1 ratio, e.g. a 1080 px wide screen gives (int)(1080 / 3.2f)
            // = 337 px height.
            layoutParams.height = (int) (CTools.screenWidth / 3.2f);
        } else {
            layoutParams = new ViewGroup.LayoutParams(
                    CTools.screenWidth, (int) (CTools.screenWidth / 3.2f));
        }
        mainHolder.civ_adv.setLayoutParams(layoutParams);
    }

    private void updateVerticalCourse(MainHolder mainHolder,
                                      final CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity coursesEntity) {

        // The layout manager is set only on the first bind; RecyclerView reuses holders only
        // within their own view type, so a holder keeps the orientation it was given.
        if (mainHolder.rv_course_list.getLayoutManager() == null) {
            //纵向
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mainHolder.rv_course_list.setLayoutManager(layoutManager);
        }
        MainCourseListAdapter mCLAdapter;
        mainHolder.tv_course_list_title.setText(coursesEntity.getName());
        clickTitleLink(mainHolder, coursesEntity);
        final List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity> list = coursesEntity.getItems();
        // A cached adapter means this holder was bound before, so only its data needs replacing.
        mCLAdapter = adapterMap.get(mainHolder);

        if (mCLAdapter == null) {
            mCLAdapter = new MainCourseListAdapter(mContext, list, MainCourseListAdapter.ORIENTATION_V);
            adapterMap.put(mainHolder, mCLAdapter);
            // The click listener is attached only when the adapter is created, because later binds
            // reuse the same adapter.
            mCLAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data) {
                    try {
                        // A failed cast or activity start is printed and swallowed, so the tap
                        // just does nothing.
                        CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity cmn = (CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity) data;
                        // Opens the course detail screen by the row's course id, passing an empty
                        // string as the second argument.
                        Intent intent = NewlyCourseDetailActivity.getIntent(mContext, "", cmn.getCid());
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mCLAdapter.refreshListDatas(list);
        }
        // setAdapter runs on every bind, even when the cached adapter is already attached.
        mainHolder.rv_course_list.setAdapter(mCLAdapter);
    }

    /**
     * 水平的item
     *
     * @param mainHolder
     * @param coursesEntity
     */
    private void updateHorizontalCourse(MainHolder mainHolder,
                                        final CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity coursesEntity) {

        // The divider decoration is added only together with the first layout manager, so repeated
        // binds don't stack extra dividers.
        if (mainHolder.rv_course_list.getLayoutManager() == null) {
            //横向
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mainHolder.rv_course_list.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL);
            mainHolder.rv_course_list.addItemDecoration(itemDecoration);
        }
        MainCourseListAdapter mRVAdapter;
        mainHolder.tv_course_list_title.setText(coursesEntity.getName());
        clickTitleLink(mainHolder, coursesEntity);
        final List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity> list = coursesEntity.getItems();
        mRVAdapter = adapterMap.get(mainHolder);
        if (mRVAdapter == null) {
            mRVAdapter = new MainCourseListAdapter(mContext, list, MainCourseListAdapter.ORIENTATION_H);
            adapterMap.put(mainHolder, mRVAdapter);
            mRVAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data) {
                    try {
                        CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity cmn = (CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity) data;
                        Intent intent = NewlyCourseDetailActivity.getIntent(mContext, "", cmn.getCid());
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mRVAdapter.refreshListDatas(list);
        }
        mainHolder.rv_course_list.setAdapter(mRVAdapter);
    }

    private void updateDivider(MainHolder mainHolder) {
        // The divider is always made visible and sized to 10 dp, converted to pixels for this
        // context.
        mainHolder.item_divider_view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mainHolder.item_divider_view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewUtil.dip2px(mContext, 10);
        } else {
            // Without existing params, the divider spans the width last stored in
            // CTools.screenWidth.
            layoutParams = new ViewGroup.LayoutParams(
                    CTools.screenWidth, ViewUtil.dip2px(mContext, 10));
        }
        mainHolder.item_divider_view.setLayoutParams(layoutParams);
    }

    private void clickTitleLink(MainHolder mainHolder, final CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity coursesEntity) {
        // As for the banner, the listener is set on every bind, so it holds the entity now shown.
        View.OnClickListener clickTagListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleEvent(coursesEntity);
            }
        };
        mainHolder.iv_course_list_tile_link.setTag(clickTagListener);
        mainHolder.iv_course_list_tile_link.setOnClickListener(clickTagListener);
    }

    private void clickTitleEvent(CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity coursesEntity) {
        // With no "more" attributes, tapping the title link does nothing.
        if (coursesEntity == null ||
                coursesEntity.getAttrs() == null ||
                coursesEntity.getAttrs().getMore() == null) return;
        CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemAttrsEntity.CourseItemAttrsMore more =
                coursesEntity.getAttrs().getMore();
        String type = more.getType();
        // isGoSearch on the "more" type picks between the search screen built from those
        // attributes and the all-courses list titled "全部课程", which needs mContext to be an
        // Activity.
        if (CourseMainNewBean.DataEntity.ItemsEntity.PClassEntity.isGoSearch(type)) {
            Intent intent = SearchActivity.getStartIntent(mContext, more);
            mContext.startActivity(intent);
        } else {
            Intent intent = NewAllCourseActivity.getStartIntent((Activity) mContext, "全部课程", null, true);
            mContext.startActivity(intent);
        }
    }

    /**
     * One holder class serves all four layouts; findViewById returns null for views missing from
     * the inflated layout, so only the fields of that layout are usable.
     */
    public static class MainHolder extends BaseHolder {
        LinearLayout lin_adv;
        ImageView civ_adv;
        TextView tv_course_list_title;
        android.widget.ImageView iv_course_list_tile_link;
        RecyclerView rv_course_list;
        View item_divider_view;

        public MainHolder(View itemView) {
            super(itemView);
            civ_adv = (ImageView) itemView.findViewById(R.id.civ_item_main_block_ad);
            tv_course_list_title = (TextView) itemView.findViewById(R.id.tv_item_main_course_list_title);
            iv_course_list_tile_link = (android.widget.ImageView) itemView.findViewById(R.id.iv_item_main_course_list_tile_link);
            rv_course_list = (RecyclerView) itemView.findViewById(R.id.rv_item_main_course_list);
            item_divider_view = itemView.findViewById(R.id.item_main_divider_view);
        }
    }
}
