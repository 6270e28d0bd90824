/*
 * Extends PickPhotoView so that one grid can mix existing images given by URL with photos newly
 * picked on the device. setUrls wraps each URL in a Photo flagged isNull and keeps these in
 * mPhotoUrls. handleResult rebuilds the grid as those URL photos followed by the fresh picks. The
 * isNull flag drives the rest: it chooses URI versus bitmap loading in generatePhotoView, shrinks
 * the add button's pick limit, and splits the items between getUrls and getFilePaths. An optional
 * HandleUrl rewrites URLs into their preview form.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CPickPhotoView extends PickPhotoView {
    /**
     * URL-backed photos from setUrls; handleResult puts them ahead of new picks, and deleting a
     * flagged photo also removes it from this list.
     */
    public ArrayList<Photo> mPhotoUrls;
    private CGridGalleryView.HandleUrl mHandleUrl;

    public CPickPhotoView(Context context) {
        super(context);
    }

    public CPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPickPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_photo) {
            // Limits the picker to the remaining slots; for example, mItemMaxCount 9 with 3 URL
            // photos allows 6. Earlier picks are not subtracted because handleResult replaces them
            // with the new selection.
            getTheme().setMaxSelectImageSize(mItemMaxCount - getNullPhotoCount());
            super.onClick(v);
        } else if (id == R.id.adapter_gridview_photo_item_img) {
            // The tapped photo's index in getPhotos matches its position in getPhotoPath, which
            // lists the data paths of URL and picked photos in the same order.
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_img);
            int index = getPhotos().indexOf(photo);
            if (index != -1) {
                ArrayList<String> paths = getPhotoPath();
                if (paths != null && !paths.isEmpty()) {
                    getContext().startActivity(CPhotoViewActivity.getIntent(getContext(), paths,
                            index, "浏览图片"));
                }
            }
        } else if (id == R.id.adapter_gridview_photo_item_select_delete) {
            // Dropping a URL photo from mPhotoUrls keeps it from returning when handleResult
            // rebuilds the list; super then handles the delete click.
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_layout);
            if (photo != null && photo.isNull() && mPhotoUrls != null) {
                mPhotoUrls.remove(photo);
            }
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Counts URL-backed photos; returns 0 when the list is null or empty.
     */
    public int getNullPhotoCount() {
        int count = 0;
        if (getPhotos() != null && !getPhotos().isEmpty()) {
            for (Photo p : getPhotos()) {
                if (p.isNull()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns null rather than an empty list when getPhotos is null.
     */
    public ArrayList<String> getPhotoPath() {
        ArrayList<String> paths = null;
        if (getPhotos() != null) {
            paths = new ArrayList<String>();
            for (Photo p : getPhotos()) {
                paths.add(p.getDataPath());
            }
        }
        return paths;
    }


    @Override
    public View generatePhotoView(final Photo photo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pick_photo, null);
        SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.adapter_gridview_photo_item_img);
        final View video = view.findViewById(R.id.adapter_gridview_video_layout);
        final TextView duration = (TextView) view.findViewById(R.id.adapter_gridview_video_duration);
        ImageButton delete = (ImageButton) view.findViewById(R.id.adapter_gridview_photo_item_select_delete);
        // Cells are square unless mIsHeightCustom is set, in which case mHeightCustomSize sets the
        // height. The delete button is a quarter of that height on each side, so a cell 200 px
        // tall gets a 50×50 button.
        int width = mItemSize;
        int height = mIsHeightCustom ? mHeightCustomSize : mItemSize;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(lp);
        // URL photos load by URI, through HandleUrl's preview form when one is set; picked photos
        // are decoded by loadImage at mItemSize.
        if (photo.isNull()) {
            if (mHandleUrl != null) {
                iv.setImageURI(mHandleUrl.getPreviewUrl(photo.getDataPath()));
            } else
                iv.setImageURI(photo.getDataPath());
        } else {
            iv.setImageBitmap(loadImage(photo, mItemSize));
        }
        ViewGroup.LayoutParams deleteLP = delete.getLayoutParams();
        deleteLP.width = height / 4;
        deleteLP.height = height / 4;
        delete.setLayoutParams(deleteLP);

        iv.setOnClickListener(this);
        // The photo is attached to the image and to the delete button under different keys, and
        // onClick reads each key back to find the item.
        iv.setTag(R.id.adapter_gridview_photo_item_img, photo);
        delete.setOnClickListener(this);
        delete.setTag(R.id.adapter_gridview_photo_item_layout, photo);
        view.setTag(photo);
        return view;
    }


    /**
     * Null or empty urls leave an empty list of URL photos rather than null; that list becomes
     * mPhotoUrls and is passed to setPhotos.
     */
    public void setUrls(List<String> urls) {
        ArrayList<Photo> photos = new ArrayList<>();
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                Photo photo = new Photo();
                photo.setIsNull(true);
                photo.setDataPath(url);
                photos.add(photo);
            }
        }
        mPhotoUrls = photos;
        setPhotos(mPhotoUrls);
    }

    public ArrayList<Photo> getPhotoUrls() {
        return mPhotoUrls;
    }

    /**
     * Returns only picked photos; the result is null when getPhotos is null or empty, and an empty
     * list when every item is a URL photo.
     */
    public ArrayList<Photo> getPhotoFilePaths() {
        ArrayList<Photo> photos = null;
        if (getPhotos() != null && !getPhotos().isEmpty()) {
            photos = new ArrayList<>();
            for (Photo p : getPhotos()) {
                if (!p.isNull()) {
                    photos.add(p);
                }
            }
        }
        return photos;
    }

    public ArrayList<String> getUrls() {
        return getPhotoDataPath(getPhotoUrls());
    }

    public ArrayList<String> getFilePaths() {
        return getPhotoDataPath(getPhotoFilePaths());
    }

    /**
     * Returns null for null or empty input, so getUrls and getFilePaths can both return null.
     */
    public static ArrayList<String> getPhotoDataPath(ArrayList<Photo> photos) {
        ArrayList<String> paths = null;
        if (photos != null && !photos.isEmpty()) {
            paths = new ArrayList<>();
            for (Photo p : photos) {
                paths.add(p.getDataPath());
            }
        }
        return paths;
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        boolean handle = false;
        if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
            mIsPrimitive = data.getBooleanExtra("pickPhotoPrimitive", false);
            // The new list is the URL photos followed by the picked ones; for example, 2 URLs and
            // 3 picks give 5 items with the URLs first. When no pick data arrives, mPhotos becomes
            // the mPhotoUrls object itself.
            ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            if (photos == null) {
                mPhotos = mPhotoUrls;
            } else if (mPhotoUrls != null) {
                mPhotos = new ArrayList<>(mPhotoUrls);
                mPhotos.addAll(photos);
            } else {
                mPhotos = photos;
            }
            updatePhotos();
            handle = true;
        }
        return handle;
    }

    public CGridGalleryView.HandleUrl getHandleUrl() {
        return mHandleUrl;
    }

    public void setHandleUrl(CGridGalleryView.HandleUrl handleUrl) {
        mHandleUrl = handleUrl;
    }
}
