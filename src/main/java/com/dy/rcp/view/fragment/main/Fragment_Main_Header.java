/*
 * Builds the header shown above the main list: a carousel pager half the screen width tall, a
 * search box and a classification grid, all from one inflated layout. The constructor inflates and
 * wires the views, then fills the grid with four loading placeholders until updateClassify
 * replaces them. updateScrollPager rebuilds the carousel pages only when the image URLs differ
 * from the last list, and that stored list is what carousel taps index into. Grid taps open only
 * Category.CategoryNew items, so the placeholder Subjects do nothing when tapped. onResume and
 * onPause are passed on to the pager.
 */
package com.dy.rcp.view.fragment.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.CourseMainNewBean;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.view.adapter.CourseMainClassifyAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CTools;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

public class Fragment_Main_Header implements IMainHeader, IAutoViewPagerAction.OnItemClickCallback, View.OnClickListener, AdapterView.OnItemClickListener {
    private View headerView;
    private AutoViewPager autoViewPager;
    /**
     * Last list shown in the carousel: compared against each new list in
     * judgeAutoScrollPagerChange and indexed by tap position in onItemClick.
     */
    private List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photoList;

    private EditText et_header_top_search;//搜索框
    private GridView gv_courseClassify;

    /**
     * Starts with the placeholder entries only; it is handed to the adapter once, in
     * initCourseClassify.
     */
    private List<Subjects> classify = new ArrayList<Subjects>();//分类的数据源

    private CourseMainClassifyAdapter courseMainClassifyAdapter;

    private Activity mActivity;


    /*** 二级分类树 ****/
    private Category category;

    /**
     * initViews must run first, because initCourseClassify sets the adapter on the grid that
     * initViews looks up.
     */
    public Fragment_Main_Header(Activity activity) {
        mActivity = activity;
        initViews();
        initCourseClassify();// 课程分类模块
    }

    private void initViews() {
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.fragmentmain_list_header_new, null);
        et_header_top_search = (EditText) headerView.findViewById(R.id.et_main_header_search);//搜索
        autoViewPager = (AutoViewPager) headerView.findViewById(R.id.vp_auto_ad);
        gv_courseClassify = (GridView) headerView.findViewById(R.id.gridView_classify);

        // Called before CTools.screenWidth is read, as in getHeaderTopHeight; the pager height is
        // half that width, e.g. a width of 1080 gives 540.
        CTools.getWindowWH(mActivity);
        ViewGroup.LayoutParams params = autoViewPager.getLayoutParams();
        params.height = CTools.screenWidth / 2;
        autoViewPager.setLayoutParams(params);
        autoViewPager.setScrollDuration(1500);
        // Carousel taps arrive in onItemClick(int) and grid taps in onItemClick(AdapterView, View,
        // int, long), both on this object.
        autoViewPager.setItemClickListener(this);
        gv_courseClassify.setOnItemClickListener(this);
    }

    /**
     * When nothing changed, including a null list, the current pages stay as they are. Otherwise
     * each item becomes a center-cropped ImageView loading getImg() and tagged with the item, and
     * photoList is replaced first so tap positions match the new pages.
     */
    @Override
    public void updateScrollPager(List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photos) {
//		判断是否有改变
        boolean isChanged = judgeAutoScrollPagerChange(photos);
        if (isChanged == false) {
            // 没有改变 直接返回
        } else {
            photoList = photos;
            ArrayList<View> views = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                ImageView iv = new ImageView(mActivity);
                iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                iv.setUrl(photos.get(i).getImg());
                iv.setTag(photos.get(i));
                views.add(iv);
            }
            autoViewPager.updateDatas(views);
        }
    }

    /**
     * Decides in this order: a null new list means no change; no previous list means changed; a
     * different size means changed; an equal size compares getImg() index by index. Example: old
     * [a, b] and new [a, c] differ at index 1, so the result is true. A null old URL counts as a
     * change even if the new one is also null, and two empty lists count as unchanged.
     */
    private boolean judgeAutoScrollPagerChange(List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photos) {
        boolean isChanged = false;

        // 判断两个数据是否相同
        if (photos == null) {
            // 等于null 时判断不了 就相当于没有变
            isChanged = false;
        } else if (photoList == null) {
            // 之前的数据为空
            isChanged = true;
        } else if (photos.size() == photoList.size()) {
            // 此时两个集合都不为空  并且个数相同 --- 判断是否相同  三种情况 1 有null不同 2 链接不同 3 相同
            for (int i = 0; i < photoList.size(); i++) {
                String oldImg = photoList.get(i).getImg();
                String newImg = photos.get(i).getImg();

                if (oldImg == null || !oldImg.equals(newImg)) {
                    isChanged = true;
                    break;
                }
            }

        } else {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * The grid shows only the root's direct children, replacing the placeholders; rootCategory
     * must be non-null since it is dereferenced at once.
     */
    @Override
    public void updateClassify(Category.CategoryNew rootCategory) {
        List<Category.CategoryNew> rootChilds = rootCategory.getChilds();
        courseMainClassifyAdapter.refresh(rootChilds);
        category = Category.getCategoryList(rootCategory);
    }

    /**
     * Four placeholder cells keep the grid laid out before the category data arrives through
     * updateClassify.
     */
    private void initCourseClassify() {
        //暂时显示加载中
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));

        courseMainClassifyAdapter = new CourseMainClassifyAdapter<Subjects>(mActivity, classify);
        gv_courseClassify.setAdapter(courseMainClassifyAdapter);
    }

    @Override
    public void setEditViewVisibility(int visibility) {
        et_header_top_search.setVisibility(visibility);
    }

    /**
     * Returns the same value used for the carousel height in initViews: half the screen width.
     */
    @Override
    public int getHeaderTopHeight() {
        CTools.getWindowWH(mActivity);
        return CTools.screenWidth / 2;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }


    @Override
    public void onResume() {
        autoViewPager.onResume();
    }

    @Override
    public void onPause() {
        autoViewPager.onPause();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onItemClick(int position) {
        // Taps before any carousel data, or at a position beyond the stored list, are ignored.
        if (photoList != null && position < photoList.size()) {
            CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity entity = photoList.get(position);
            entity.click(mActivity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickClassify(position);
    }

    /**
     * 点击分类 跳转 *
     */
    private void clickClassify(int position) {
        // The adapter may still hold placeholder Subjects, so the item is checked by type and only
        // a Category.CategoryNew starts navigation.
        Object subjects = courseMainClassifyAdapter.getItem(position);
        if (subjects instanceof Category.CategoryNew) {
            ((Category.CategoryNew) subjects).click(mActivity);
        }

    }

}
