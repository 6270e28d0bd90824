/*
 * Gives the picker's bars the blue colour; PickPhotoView defaults to it for teacher logins.
 */
package com.dy.photopicker.util.theme;

import com.dy.sdk.R;

/**
 * 蓝色主题(教师)
 */
public class BlueTheme extends BaseTheme {
    private static final long serialVersionUID = 1L;

    @Override
    public int getThemeColorRes() {
        return R.color.photopicker_theme_blue;
    }
}
