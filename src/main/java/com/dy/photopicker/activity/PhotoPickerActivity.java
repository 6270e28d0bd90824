/*
 * A grid picker built on ThemeActivity, which supplies mTheme and the shared mSelectPhotos list.
 * onCreate sizes the cells and wires the views, then either loads the media store on a background
 * thread or first asks for storage permission; onRequestPermissionsResult resumes whichever step
 * was waiting. Taps go through onItemClick, which either starts the camera or updates
 * mSelectPhotos and redraws. A capture writes into a media store row inserted beforehand, and
 * onActivityResult either deletes that row or puts the new photo at the front of the grid.
 * PhotoAdapter reads mPhotos and mSelectPhotos directly and shifts positions by one when the
 * camera cell is shown.
 */
package com.dy.photopicker.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.sdk.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择界面
 * Shows the device's pictures in a grid (with a camera cell first when the theme allows it).
 * Tapping toggles a picture up to the theme's maximum; the done button returns the picks. In
 * single-pick mode a tap returns that picture at once. Results: see PhotoPicker.
 */
public class PhotoPickerActivity extends ThemeActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult tell the capture
     * apart from the two permission prompts.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION_STORAGE = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;
    private static final int GRID_COLUMNS = 4;
    /**
     * Bundle key for mCameraUri, so a capture still finds its row if the activity is recreated
     * while the camera app is in front.
     */
    private static final String STATE_CAMERA_URI = "photopicker_camera_uri";

    private GridView mGridView;
    private TextView mDoneView;
    private TextView mEmptyView;
    private CheckBox mPrimitiveBox;
    private final ArrayList<Photo> mPhotos = new ArrayList<Photo>();
    private PhotoAdapter mAdapter;
    private int mCellSize;
    /** Media store entry the camera is writing to, while a capture runs. */
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity_picker);
        if (savedInstanceState != null) {
            // Restored so that onActivityResult can still read or delete the row inserted for a
            // capture started before recreation.
            mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }

        findViewById(R.id.photopicker_title_bar).setBackgroundColor(getThemeColor());
        findViewById(R.id.photopicker_bottom_bar).setBackgroundColor(getThemeColor());
        findViewById(R.id.photopicker_back).setOnClickListener(this);
        mDoneView = (TextView) findViewById(R.id.photopicker_done);
        mDoneView.setOnClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.photopicker_empty);
        mPrimitiveBox = (CheckBox) findViewById(R.id.photopicker_primitive);
        if (mTheme.isPickSinglePhoto()) {
            // A single pick returns on tap, so there is nothing to confirm.
            mDoneView.setVisibility(View.GONE);
        }

        int spacing = getResources().getDimensionPixelSize(R.dimen.photopicker_grid_spacing);
        // The screen width minus the three gaps between four columns, divided by four. For
        // example, 1080 px with 4 px spacing gives (1080 - 12) / 4 = 267 px; integer division
        // drops any remainder.
        mCellSize = (getResources().getDisplayMetrics().widthPixels - spacing * (GRID_COLUMNS - 1)) / GRID_COLUMNS;
        mGridView = (GridView) findViewById(R.id.photopicker_grid);
        mGridView.setNumColumns(GRID_COLUMNS);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Sets the counter before any photos load, so picks passed in through the intent show at
        // once.
        updateDoneView();

        // Without read permission the grid stays empty until onRequestPermissionsResult calls
        // loadPhotos.
        if (hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    /**
     * True only when every permission passed in is granted; with no arguments it returns true.
     */
    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the media store off the main thread, then shows the result.
     */
    private void loadPhotos() {
        // The content type is read on the main thread before the worker thread starts.
        final int contentType = mTheme.getContentType();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Photo> photos = PhotosUtil.queryPhotos(getApplicationContext(), contentType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mPhotos is only changed on the UI thread, where the adapter reads it. A
                        // second load replaces the list rather than appending to it.
                        mPhotos.clear();
                        mPhotos.addAll(photos);
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mPhotos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refused; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (granted) {
                loadPhotos();
            } else {
                Toast.makeText(this, R.string.photopicker_no_storage_permission, Toast.LENGTH_SHORT).show();
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (granted) {
                takePhoto();
            } else {
                Toast.makeText(this, R.string.photopicker_no_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photopicker_back) {
            finish();
        } else if (id == R.id.photopicker_done) {
            // Hands back mSelectPhotos itself. The done button is disabled while that list is
            // empty, so this path never returns an empty list.
            returnPhotos(mSelectPhotos);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera cell holds no photo, so it is handled before getItem, which would return null
        // for it.
        if (mAdapter.isCameraCell(position)) {
            takePhoto();
            return;
        }
        Photo photo = mAdapter.getItem(position);
        if (mTheme.isPickSinglePhoto()) {
            pickSinglePhoto(photo);
        } else if (mSelectPhotos.contains(photo)) {
            mSelectPhotos.remove(photo);
        } else if (mSelectPhotos.size() >= mTheme.getMaxSelectImageSize()) {
            Toast.makeText(this, getString(R.string.photopicker_max_select, mTheme.getMaxSelectImageSize()),
                    Toast.LENGTH_SHORT).show();
        } else {
            mSelectPhotos.add(photo);
        }
        // Redraws every cell so that each check box matches mSelectPhotos again.
        mAdapter.notifyDataSetChanged();
        updateDoneView();
    }

    private void updateDoneView() {
        // Passes the picked count and the maximum to the string resource, and disables the button
        // while nothing is picked.
        mDoneView.setText(getString(R.string.photopicker_done_count, mSelectPhotos.size(),
                mTheme.getMaxSelectImageSize()));
        mDoneView.setEnabled(!mSelectPhotos.isEmpty());
    }

    /**
     * Returns the one photo, or opens the theme's single-pick activity with it.
     */
    private void pickSinglePhoto(Photo photo) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        String activityName = mTheme.getSinglePhotoStartActivityName();
        // When the theme names an activity, that screen receives the photo and this one stays
        // open; otherwise the result goes straight back to the caller.
        if (activityName != null) {
            Intent intent = new Intent();
            intent.setClassName(this, activityName);
            intent.putExtra(PhotoPicker.EXTRA_PHOTOS, photos);
            startActivity(intent);
        } else {
            returnPhotos(photos);
        }
    }

    private void returnPhotos(ArrayList<Photo> photos) {
        Intent data = new Intent();
        data.putExtra(PhotoPicker.EXTRA_PHOTOS, photos);
        // The state of the primitive check box travels with the photos under EXTRA_PRIMITIVE.
        data.putExtra(PhotoPicker.EXTRA_PRIMITIVE, mPrimitiveBox.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Starts the camera, writing into a new media store entry.
     */
    private void takePhoto() {
        // Both permissions are asked for together. onRequestPermissionsResult calls takePhoto
        // again only when all of them are granted.
        if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can handle the capture, so nothing has been inserted into the media store yet.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.photopicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // Inserting a row first gives the camera app a content Uri to write into; the timestamp
        // keeps display names distinct.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mCameraUri == null) {
            Toast.makeText(this, R.string.photopicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // Lets the camera app write through the content Uri it receives.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also ignores a camera result whose Uri was lost, because then there is no row to read or
        // delete.
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        // A cancelled capture skips the lookup. An OK result is still checked for a file that
        // exists on disk.
        Photo photo = resultCode == RESULT_OK ? PhotosUtil.queryPhoto(this, mCameraUri) : null;
        if (photo == null || photo.getDataPath() == null || !new File(photo.getDataPath()).exists()) {
            // Cancelled or nothing written: drop the empty entry made for the capture.
            getContentResolver().delete(mCameraUri, null, null);
        } else if (mTheme.isPickSinglePhoto()) {
            pickSinglePhoto(photo);
        } else {
            // The new photo goes to the front of the grid and is selected only while there is room
            // under the maximum.
            mPhotos.add(0, photo);
            if (mSelectPhotos.size() < mTheme.getMaxSelectImageSize()) {
                mSelectPhotos.add(photo);
            }
            mEmptyView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            updateDoneView();
        }
        // Cleared on every path that reaches here, so a later result cannot reuse this row.
        mCameraUri = null;
    }

    /**
     * Adapter over mPhotos with an optional camera cell first. Two view types keep camera and
     * photo cells from being recycled into each other.
     */
    private class PhotoAdapter extends BaseAdapter {
        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_PHOTO = 1;

        boolean isCameraCell(int position) {
            return mTheme.isCanTakePhoto() && position == 0;
        }

        @Override
        public int getCount() {
            return mPhotos.size() + (mTheme.isCanTakePhoto() ? 1 : 0);
        }

        @Override
        public Photo getItem(int position) {
            // Shifts by one when the camera cell takes position 0; for example, position 3 maps to
            // mPhotos index 2.
            return isCameraCell(position) ? null : mPhotos.get(mTheme.isCanTakePhoto() ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isCameraCell(position) ? TYPE_CAMERA : TYPE_PHOTO;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(isCameraCell(position)
                        ? R.layout.photopicker_item_grid_camera : R.layout.photopicker_item_grid_photo, parent, false);
                // Only freshly inflated views are sized; recycled views of the same type already
                // carry the square size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            }
            if (isCameraCell(position)) {
                return convertView;
            }
            Photo photo = getItem(position);
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.photopicker_item_image);
            // Passing the old controller lets Fresco reuse it on a recycled cell, and the resize
            // options limit decoding to the cell size.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(photo.getDataPath())))
                            .setResizeOptions(new ResizeOptions(mCellSize, mCellSize))
                            .build())
                    .build());
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photopicker_item_check);
            // The check box is hidden in single-pick mode, where a tap returns at once.
            check.setVisibility(mTheme.isPickSinglePhoto() ? View.GONE : View.VISIBLE);
            check.setChecked(mSelectPhotos.contains(photo));
            return convertView;
        }
    }
}
