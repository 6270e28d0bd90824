/*
 * Gives the picker's bars green; PickPhotoView defaults to it for non-teacher logins.
 */
package com.dy.photopicker.util.theme;

import com.dy.sdk.R;

/**
 * 绿色主题(学生)
 */
public class GreenTheme extends BaseTheme {
    private static final long serialVersionUID = 1L;

    @Override
    public int getThemeColorRes() {
        return R.color.photopicker_theme_green;
    }
}
