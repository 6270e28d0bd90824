/*
 * GridView showing a set of photos in three columns through a PhotoShowViewAdapter. setPhotos
 * stores the list and the status, and updatePhotos pushes the list to the adapter and refits the
 * grid's height. The adapter is created on the first update with the current status and
 * DealPhotoListener. Set the listener before the first setPhotos call.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dy.ebssdk.adapter.PhotoShowViewAdapter;
import com.dy.ebssdk.callback.DealPhotoListener;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowView extends GridView {
    /**
     * Static and not final, so the value is shared across every instance and can be changed.
     */
    public static int NUMBER_COUNT_MAX = 6;//最大选择数量
    public static final int STATUS_HAS_DELETE = 1;
    public static final int STATUS_NO_DELETE = 2;

    private PhotoShowViewAdapter adapter;
    private List<FileShowBean> urlList;
    private int status;
    private boolean isAutoUploadPhoto;//是否自动上传图片
    private Context context;
    private final int columnNum = 3;//显示列数
    private DealPhotoListener dealPhotoListener;

    public PhotoShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PhotoShowView(Context context) {
        this(context, null);
    }

    public PhotoShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setDealPhotoListener(DealPhotoListener dealPhotoListener) {
        this.dealPhotoListener = dealPhotoListener;
    }

    private void initUrlList() {
        if (urlList == null) {
            urlList = new ArrayList<FileShowBean>();
        }
    }

    public void setPhotos(List<FileShowBean> urls, int status) {
        setPhotos(urls, status, false);
    }

    /**
     * 设置照片
     *
     * @param urls
     * @param status               (1主观题有显示删除，2主观题没有显示删除，其他类型状态)
     * @param isAutoUploadPhotoStr (是否需要自动上传照片)
     */
    public void setPhotos(List<FileShowBean> urls, int status, boolean isAutoUploadPhotoStr) {
        // A null list becomes empty. A non-null list is kept by reference, so changes made by the
        // caller show after the next updatePhotos.
        if (urls == null) {
            urlList = new ArrayList<FileShowBean>();
        } else {
            urlList = urls;
        }
        // The status reaches the adapter only when the adapter is first created. A status given on
        // a later call is stored here but not passed on.
        this.status = status;
        updatePhotos();
    }

    /**
     * 更新照片
     */
    protected void updatePhotos() {
        if (adapter == null) {
            adapter = new PhotoShowViewAdapter(context, status,columnNum, dealPhotoListener);
        }
        adapter.setPhotos(urlList);
        adapter.notifyDataSetChanged();
        // The same adapter is set again on each update.
        setAdapter(adapter);
        // Runs after setAdapter so the height is computed from the new items.
        Tools.setGridViewHeightBasedOnChildren(this,columnNum);
    }


}
