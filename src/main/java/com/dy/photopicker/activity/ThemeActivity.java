package com.dy.photopicker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

/**
 * Desction: 自带主题的activity
 * The theme comes from the intent ("custom_theme"); without one, teachers get the blue theme and
 * students the green one. The photos already picked come from "pickPhotoData".
 */
public abstract class ThemeActivity extends FragmentActivity {
    public BaseTheme mTheme;
    protected ArrayList<Photo> mSelectPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTheme = (BaseTheme) getIntent().getSerializableExtra(PhotoPicker.EXTRA_THEME);
        if (mTheme == null) {
            if (PhotosUtil.isLoginByTeacher(this)) {
                mTheme = new BlueTheme();
            } else {
                mTheme = new GreenTheme();
            }
        }
        // A recreated screen keeps the picks made before, not the ones it was opened with.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null && source.getSerializable(PhotoPicker.EXTRA_PHOTOS) != null) {
            mSelectPhotos = new ArrayList<Photo>((ArrayList<Photo>) source.getSerializable(PhotoPicker.EXTRA_PHOTOS));
        } else {
            mSelectPhotos = new ArrayList<Photo>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PhotoPicker.EXTRA_PHOTOS, mSelectPhotos);
    }

    public ArrayList<Photo> getSelectPhotos() {
        return mSelectPhotos;
    }

    /**
     * The theme's bar colour.
     */
    protected int getThemeColor() {
        return getResources().getColor(mTheme.getThemeColorRes());
    }
}
