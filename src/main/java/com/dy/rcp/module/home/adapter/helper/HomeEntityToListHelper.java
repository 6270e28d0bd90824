/*
 * Flattens a LoadPageEntity home-page response into one mixed list of row objects for
 * KxDataSwipeRefreshLayout. The carousel block comes first, then the classification block, then
 * the course entries, and each is added only when present. Rows are of different classes, so
 * whatever renders the list must tell them apart by type. isMore always returns false, so the
 * whole page comes from this one response.
 */
package com.dy.rcp.module.home.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.LoadPageEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<LoadPageEntity> {

    @Override
    public List getList(int keyCode, LoadPageEntity data) {

        List<Object> list = new ArrayList<>();   /// 获取显示数据的列表
        // Any missing level yields an empty list rather than null.
        if( (data != null) && (data.getData() != null) && (data.getData().getItems() != null)){
            LoadPageEntity.DataBean.Items items = data.getData().getItems();
            if(items.getP_carousel() != null){
                list.add(items.getP_carousel());                                    /// 轮播图
            }
            if(items.getP_classifi() != null){  /// 大的分类标签
                list.add(items.getP_classifi());
            }
            if( (items.getP_course() != null) && (items.getP_course().getData() != null)
                    && items.getP_course().getData().getCourses() != null){

                List<LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean> courseList = items.getP_course().getData().getCourses();
                if(courseList != null){
                    for(int i=0; i < courseList.size(); i++){
                        LoadPageEntity.DataBean.Items.PCourseBean.PCourseDataBean.PCourseInfoBean itemBean = courseList.get(i);
                        // Entries whose type is null or not "course" are added as they are,
                        // without looking at their attrs.
                        if( (itemBean.getType() == null) || !(itemBean.getType().equals("course"))) {
                            list.add(itemBean);
                        }else{
                            // A "vertical" course entry is followed by its own child items in
                            // order. An album with 3 items adds 4 rows: the album, then its 3
                            // items. If its items list is null, only the album row is added.
                            if( (itemBean.getAttrs() != null ) && (itemBean.getAttrs().getStyle() != null)
                                    && ( itemBean.getAttrs().getStyle().equals("vertical") )){

                                list.add(itemBean);     /// 专辑课程
                                if(itemBean.getItems() != null)
                                    list.addAll(itemBean.getItems());
                            }else {
                                // Any other course entry, including one with no attrs or no style,
                                // is added alone as a single row.
                                list.add(itemBean);    /// 类似图文混排，一行排两个课程
                            }
                        }

                    }
                }
            }
        }
        return list;
    }

    /**
     * Paging is off for this list: no further page is ever requested.
     */
    @Override
    public boolean isMore(LoadPageEntity data, List list) {
        return false;
    }
}
