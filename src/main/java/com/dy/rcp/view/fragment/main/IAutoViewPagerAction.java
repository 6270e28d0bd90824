/*
 * Contract for an image pager: pages are supplied as views, its scrolling and page indicator can
 * be set, taps are reported with the page position, and the host's resume and pause are passed on
 * to it.
 */
package com.dy.rcp.view.fragment.main;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public interface IAutoViewPagerAction {

    public void setIsShowBottomPoint(boolean isShow);

    public void setIsAutoScroll(boolean isAutoScroll);

    public void updateDatas(ArrayList<View> views);

    public List<View> getViews();

    public void setCurrentItem(int position);

    public int getCurrentPosition();

    public void setScrollDuration(int duration);

    public void setItemClickListener(OnItemClickCallback callback);

    /**
     * Fragment_Main_Header uses the reported position as an index into its stored carousel items.
     */
    public static interface OnItemClickCallback {

        void onItemClick(int position);
    }

    public void onResume();

    public void onPause();
}
