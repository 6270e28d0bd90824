/*
 * Contract for the main list header: it receives carousel items and the category root, toggles the
 * search box, reports its top area height and root view, and follows the host's lifecycle.
 */
package com.dy.rcp.view.fragment.main;

import android.view.View;

import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.CourseMainNewBean;

import java.util.List;

public interface IMainHeader {

    public void updateScrollPager(List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photos);

    public void updateClassify(Category.CategoryNew category);

    public void setEditViewVisibility(int visibility);

    public int getHeaderTopHeight();

    public View getHeaderView();

    public void onResume();

    public void onPause();

    public void onDestroy();
}
