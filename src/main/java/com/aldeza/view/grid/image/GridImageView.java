/*
 * Shows a list of image ids as a non-scrolling three-column grid of square, center-cropped
 * SimpleDraweeViews and opens PhotoPreviewActivity at the clicked image. setDataIds copies the ids
 * into mDataIds and refreshes ImageAdapter, which turns each id into a Uri with
 * PhotoPreviewActivity.toUri. ImageHolder passes clicks to preview, which hands the position, the
 * pictures directory and all ids to the preview screen.
 */
package com.aldeza.view.grid.image;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.activity.photo.PhotoPreviewActivity;
import com.aldeza.view.grid.image.decoration.GridImageItemDecoration;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：网格显示一组图片（每行3张，正方形），点击图片进入大图预览
 * <p>
 */
public class GridImageView extends RecyclerView {
    private static final int COLUMN_COUNT = 3;
    /**
     * Owned by this view: the adapter, the holders and preview all read this one list, and only
     * setDataIds replaces its contents.
     */
    private List<String> mDataIds = new ArrayList<>();
    private ImageAdapter mAdapter;

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        // Converts the 4dp gap to pixels and truncates: at density 2.75 that is 11, at density 1.5
        // it is 6.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        addItemDecoration(new GridImageItemDecoration(space, COLUMN_COUNT));
        // Keeps the grid out of nested scrolling, so inside a scrolling parent it moves with the
        // parent instead of scrolling on its own.
        setNestedScrollingEnabled(false);
        mAdapter = new ImageAdapter();
        setAdapter(mAdapter);
    }

    /**
     * @param dataIds 图片地址
     */
    public void setDataIds(List<String> dataIds) {
        // The caller's list is copied rather than kept, so later changes to it do not reach the
        // grid; null leaves the grid empty.
        mDataIds.clear();
        if (dataIds != null) {
            mDataIds.addAll(dataIds);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void preview(int position) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        Intent intent = PhotoPreviewActivity.getJumpIntent(getContext(), position, dir.getPath(), mDataIds.toArray());
        getContext().startActivity(intent);
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleDraweeView imageView = new SimpleDraweeView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The width matches the cell and the height wraps, so an aspect ratio of 1 makes each
            // cell as tall as it is wide.
            imageView.setAspectRatio(1f);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.mImageView.setImageURI(PhotoPreviewActivity.toUri(mDataIds.get(position)));
        }

        @Override
        public int getItemCount() {
            return mDataIds.size();
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView mImageView;

        ImageHolder(SimpleDraweeView imageView) {
            super(imageView);
            mImageView = imageView;
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the item is being removed or the data is changing, and
            // then the click is dropped.
            int position = getAdapterPosition();
            if (position != NO_POSITION) {
                preview(position);
            }
        }
    }
}
