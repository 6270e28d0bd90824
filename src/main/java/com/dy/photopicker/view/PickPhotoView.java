package com.dy.photopicker.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.sdk.R;

import java.util.ArrayList;

/**
 * 选择图片的九宫格
 * Shows the picked photos in a grid followed by an add button while fewer than mItemMaxCount are
 * held. The add button opens the photo picker (with the photos held shown as picked) for a result
 * with getRequestCode(); the host activity passes its results to handleResult, and each result
 * replaces the photos held. Each photo has a delete button.
 */
public class PickPhotoView extends GridLayout implements View.OnClickListener {

    protected ArrayList<Photo> mPhotos;
    /** Cell width (and height unless mIsHeightCustom), in pixels. */
    protected int mItemSize;
    protected boolean mIsHeightCustom;
    protected int mHeightCustomSize;
    protected int mItemMaxCount;
    /** Whether the last picker result asked for the original pictures ("原图"). */
    protected boolean mIsPrimitive;

    private int mItemSpacing;
    private int mRequestCode = PhotoPicker.REQUEST_CODE_PICK_PHOTO;
    private BaseTheme mTheme;
    private onDeletePhotoListener mOnDeletePhotoListener;
    private View mAddView;

    public PickPhotoView(Context context) {
        this(context, null);
    }

    public PickPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickPhotoView);
        int columns = a.getInt(R.styleable.PickPhotoView_photopicker_columns, 4);
        mItemMaxCount = a.getInt(R.styleable.PickPhotoView_photopicker_maxCount, 9);
        mIsHeightCustom = a.hasValue(R.styleable.PickPhotoView_photopicker_itemHeight);
        mHeightCustomSize = a.getDimensionPixelSize(R.styleable.PickPhotoView_photopicker_itemHeight, 0);
        a.recycle();
        setColumnCount(columns);
        mItemSpacing = getResources().getDimensionPixelSize(R.dimen.photopicker_grid_spacing);
        // Cells share the screen width less the padding, so their size is known before layout.
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        mItemSize = (width - mItemSpacing * columns) / columns;
        if (!mIsHeightCustom) {
            mHeightCustomSize = mItemSize;
        }
        mAddView = LayoutInflater.from(context).inflate(R.layout.photopicker_item_add_photo, this, false);
        mAddView.setOnClickListener(this);
        buildCells();
    }

    public interface onDeletePhotoListener {
        void onDeletePhoto(View view, Photo photo);
    }

    public void setOnDeletePhotoListener(onDeletePhotoListener listener) {
        mOnDeletePhotoListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_photo) {
            startPicker();
        } else if (id == R.id.adapter_gridview_photo_item_select_delete) {
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_layout);
            if (photo != null) {
                deletePhoto(photo);
                if (mOnDeletePhotoListener != null) {
                    mOnDeletePhotoListener.onDeletePhoto(v, photo);
                }
            }
        }
    }

    /**
     * Same as tapping the add button.
     */
    public void performClickAdd() {
        onClick(mAddView);
    }

    /**
     * Opens the picker with the locally picked photos (not URL entries) shown as picked.
     */
    private void startPicker() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("PickPhotoView must be shown in an activity");
        }
        ArrayList<Photo> picked = new ArrayList<Photo>();
        if (mPhotos != null) {
            for (Photo p : mPhotos) {
                if (!p.isNull()) {
                    picked.add(p);
                }
            }
        }
        activity.startActivityForResult(PhotoPicker.getPickerIntent(activity, getTheme(), picked), mRequestCode);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Takes a picker result for this view's request code: the picked photos replace the ones held.
     * False (nothing changed) for any other result.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        mIsPrimitive = data.getBooleanExtra(PhotoPicker.EXTRA_PRIMITIVE, false);
        mPhotos = (ArrayList<Photo>) data.getSerializableExtra(PhotoPicker.EXTRA_PHOTOS);
        updatePhotos();
        return true;
    }

    protected void deletePhoto(Photo photo) {
        if (mPhotos != null && mPhotos.remove(photo)) {
            updatePhotos();
        }
    }

    /**
     * Rebuilds the grid from mPhotos.
     */
    public void updatePhotos() {
        buildCells();
    }

    private void buildCells() {
        removeAllViews();
        int count = 0;
        if (mPhotos != null) {
            for (Photo photo : mPhotos) {
                addCell(generatePhotoView(photo));
                count++;
            }
        }
        if (count < mItemMaxCount) {
            mAddView.setLayoutParams(new ViewGroup.LayoutParams(mItemSize, mHeightCustomSize));
            addCell(mAddView);
        }
    }

    private void addCell(View view) {
        addView(view);
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, mItemSpacing, mItemSpacing);
        view.setLayoutParams(lp);
    }

    /**
     * The cell of one photo: its picture and a delete button tagged with the photo.
     */
    public View generatePhotoView(Photo photo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.photopicker_item_pick_photo, this, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(mItemSize, mHeightCustomSize));
        ImageView image = (ImageView) view.findViewById(R.id.adapter_gridview_photo_item_img);
        image.setImageBitmap(loadImage(photo, mItemSize));
        View delete = view.findViewById(R.id.adapter_gridview_photo_item_select_delete);
        delete.setOnClickListener(this);
        delete.setTag(R.id.adapter_gridview_photo_item_layout, photo);
        view.setTag(photo);
        return view;
    }

    /**
     * The photo's picture decoded for a cell of size pixels; null if its file is no picture.
     */
    protected Bitmap loadImage(Photo photo, int size) {
        return PhotosUtil.loadBitmap(photo.getDataPath(), size);
    }

    public ArrayList<Photo> getPhotos() {
        return mPhotos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        mPhotos = photos;
        updatePhotos();
    }

    public int getPhotoSize() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    public void clearAllPhotos() {
        mPhotos = null;
        updatePhotos();
    }

    /**
     * The picker theme; without one set, the role's theme allowing mItemMaxCount photos.
     */
    public BaseTheme getTheme() {
        if (mTheme == null) {
            mTheme = PhotosUtil.isLoginByTeacher(getContext()) ? new BlueTheme() : new GreenTheme();
            mTheme.setMaxSelectImageSize(mItemMaxCount);
        }
        return mTheme;
    }

    public void setTheme(BaseTheme theme) {
        mTheme = theme;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }
}
