/*
 * Fragment base that resolves and caches a theme for photo-picker screens and exposes the host
 * activity's selected photos. The theme is taken from the host activity when it is a
 * PhotoPickerActivity, otherwise chosen by the login role.
 */
package com.dy.photopicker.fragment;

import android.support.v4.app.Fragment;

import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.activity.ThemeActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

/**
 * Desction: 自带主题的fragment
 */
public class ThemeFragment extends Fragment {
    public BaseTheme mTheme;

    /**
     * The first result is cached in mTheme, so later calls return it even if the activity changes;
     * a detached fragment throws.
     */
    public BaseTheme getCustomTheme() {
        if (mTheme != null) {
            return mTheme;
        }
        if (getActivity() == null) {
            throw new IllegalStateException("activity is null");
        }
        if (getActivity() instanceof PhotoPickerActivity) {
            mTheme = ((ThemeActivity) getActivity()).mTheme;
        }
        // When no activity theme is found, teacher logins get the blue theme and others the green
        // one.
        if (mTheme == null) {
            if (PhotosUtil.isLoginByTeacher(getActivity())) {
                mTheme = new BlueTheme();
            } else {
                mTheme = new GreenTheme();
            }
        }
        return mTheme;
    }

    public ArrayList<Photo> getSelectPhotos() {
        // Casts the host, so it only works while attached to a ThemeActivity.
        return ((ThemeActivity) getActivity()).getSelectPhotos();
    }

}
