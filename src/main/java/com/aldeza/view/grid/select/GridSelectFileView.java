/*
 * Lets the user pick up to mMaxCount gallery images into a grid, with the selected paths first and
 * one add cell after them while there is room. A click calls pickImage, which records
 * mReplacePosition and starts a gallery pick with this view's request code. The hosting Activity
 * must pass its onActivityResult to onActivityForResult, which turns the returned Uri into a file
 * path with getPath and then either replaces the recorded item or appends.
 */
package com.aldeza.view.grid.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.activity.photo.PhotoPreviewActivity;
import com.aldeza.view.grid.image.decoration.GridImageItemDecoration;
import com.aldeza.view.grid.select.entity.GridAddEntity;
import com.aldeza.view.grid.select.util.GridSelectViewResultCodeUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：选择图片的网格：已选图片之后跟一个添加按钮，选满maxCount张后不再显示添加按钮
 * <p>
 * 点击添加按钮从相册选一张图片加入，点击已选图片重新选一张替换它。
 * 每个View有自己的请求码，所在Activity须把onActivityResult转给onActivityForResult。
 */
public class GridSelectFileView extends RecyclerView {
    private int mColumn = 4;
    private int mMaxCount = 9;
    private int mAddImageResId;
    /**
     * Fetched once per instance; onActivityForResult ignores results that carry any other request
     * code.
     */
    private int mRequestCode = GridSelectViewResultCodeUtil.getResultCode();
    /**
     * 正在替换的已选图片下标，-1为添加
     */
    private int mReplacePosition = -1;
    /**
     * Holds String paths only; getSelectData hands out this same list rather than a copy.
     */
    private List<Object> mSelectData = new ArrayList<>();
    private GridImageItemDecoration mDecoration;
    private GridLayoutManager mLayoutManager;
    private SelectAdapter mAdapter;

    public GridSelectFileView(Context context) {
        this(context, null);
    }

    public GridSelectFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new GridLayoutManager(context, mColumn);
        setLayoutManager(mLayoutManager);
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mDecoration = new GridImageItemDecoration(space, mColumn);
        addItemDecoration(mDecoration);
        setNestedScrollingEnabled(false);
        mAdapter = new SelectAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Changes the span count and the decoration's spacing together, then invalidates the
     * decorations so the gaps are recomputed for the new column count.
     */
    public void setColumn(int column) {
        mColumn = column;
        mLayoutManager.setSpanCount(column);
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mDecoration.setSize(space, column);
        invalidateItemDecorations();
    }

    /**
     * Only the adapter needs refreshing, since getItemCount reads mMaxCount: with 9 paths
     * selected, the add cell is hidden at a maximum of 9 and shown again at 10.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @param addImageResId 添加按钮的图片
     */
    public void setAddImageResId(int addImageResId) {
        mAddImageResId = addImageResId;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @return 已选图片的文件路径（String）
     */
    public List<Object> getSelectData() {
        return mSelectData;
    }

    /**
     * 处理选图结果，请求码不是本View的直接忽略
     */
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Results for another request code, cancelled picks and results without a Uri are all
        // ignored.
        if (requestCode != mRequestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = getPath(data.getData());
        if (path == null) {
            return;
        }
        // A recorded index still inside the list replaces that path. Otherwise the path is
        // appended only while the list is below mMaxCount, so a result that arrives when the grid
        // is full is dropped.
        if (mReplacePosition >= 0 && mReplacePosition < mSelectData.size()) {
            mSelectData.set(mReplacePosition, path);
        } else if (mSelectData.size() < mMaxCount) {
            mSelectData.add(path);
        }
        // Resets to add mode, so the next result appends unless pickImage records an index again.
        mReplacePosition = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A file Uri already carries the path. Any other Uri is looked up in MediaStore's DATA column,
     * and a missing row or a failed query gives null. The cursor is closed in every case.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private void pickImage(int replacePosition) {
        // startActivityForResult needs an Activity, so with any other Context the click does
        // nothing and mReplacePosition stays unchanged.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        mReplacePosition = replacePosition;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) getContext()).startActivityForResult(intent, mRequestCode);
    }

    /**
     * 已选图片加上添加按钮（未选满时）
     */
    private Object getItem(int position) {
        // Positions past the selected paths map to a new GridAddEntity; getItemCount allows at
        // most one such position, the last.
        if (position < mSelectData.size()) {
            return mSelectData.get(position);
        }
        return new GridAddEntity();
    }

    class SelectAdapter extends RecyclerView.Adapter<SelectHolder> {

        @Override
        public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleDraweeView imageView = new SimpleDraweeView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAspectRatio(1f);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            return new SelectHolder(imageView);
        }

        @Override
        public void onBindViewHolder(SelectHolder holder, int position) {
            Object item = getItem(position);
            if (item instanceof GridAddEntity) {
                holder.mImageView.setActualImageResource(mAddImageResId);
            } else {
                holder.mImageView.setImageURI(PhotoPreviewActivity.toUri((String) item));
            }
        }

        @Override
        public int getItemCount() {
            // Adds one cell for the add button while the list is below the maximum: 3 of 9
            // selected gives 4 cells, 9 of 9 gives 9.
            return mSelectData.size() < mMaxCount ? mSelectData.size() + 1 : mSelectData.size();
        }
    }

    class SelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView mImageView;

        SelectHolder(SimpleDraweeView imageView) {
            super(imageView);
            mImageView = imageView;
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == NO_POSITION) {
                return;
            }
            // A selected image passes its own index so it is replaced in place; the add cell
            // passes -1, which onActivityForResult treats as append.
            pickImage(position < mSelectData.size() ? position : -1);
        }
    }
}
