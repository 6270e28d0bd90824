/*
 * Resolves the app's theme colors, button drawables and text color state lists from a single theme
 * type, and reads the login role from the "dy_user" shared preferences. Every theme getter calls
 * getThemeType and switches on its value, so changing that one method re-routes all of them. Since
 * it returns TYPE_STUDENT_BLUE, colors come from the color_theme resources, while the drawables
 * and the photo picker theme fall through to their green defaults. The text color state lists pair
 * getThemeTextColor, which is the theme color, with a fixed black-grey for the other state.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.sdk.R;

/**
 * Holds only static helpers and no state; each call rereads preferences or resources through the
 * given Context, so nothing is cached between calls.
 */
public class ThemeUtil {
    /**
     * Theme type codes compared against the result of getThemeType; they are plain ints, not
     * Android resource ids.
     */
    public final static int TYPE_GREEN = 1;
    public final static int TYPE_BLUE = 2;
    public final static int TYPE_STUDENT_BLUE = 3;

    //是否是教师
    public static boolean isTeach(Context context) {
        return isLoginByTeacher(context);
    }

    //是否是学生
    public static boolean isStudent(Context context) {
        return !isLoginByTeacher(context);
    }

    //是否登录教师
    public static boolean isLoginByTeacher(Context context) {
        // The role flag lives in the private "dy_user" preferences under "isLoginByTeacher"; if it
        // was never written, the default false makes the user count as a student, so isTeach and
        // isStudent always return opposite values.
        SharedPreferences sp = context.getSharedPreferences("dy_user", Context.MODE_PRIVATE);
        boolean mIsLoginByTeacher = sp.getBoolean("isLoginByTeacher", false);
        return mIsLoginByTeacher;
    }

    public static boolean isGreenTheme(Context context) {
        // With getThemeType returning TYPE_STUDENT_BLUE (3), both this and isBlueTheme return
        // false.
        return getThemeType(context) == TYPE_GREEN;
    }

    public static boolean isBlueTheme(Context context) {
        return getThemeType(context) == TYPE_BLUE;
    }

    public static int getGreenThemeColor(Context context) {
        // Returns the green top-bar color whatever the current theme type is, unlike
        // getThemeColor.
        return context.getResources().getColor(R.color.color_green_topBar);
    }

    public static int getBlueThemeColor(Context context) {
        return context.getResources().getColor(R.color.color_blue_topBar);
    }

    //当前固定返回 TYPE_STUDENT_BLUE
    public static int getThemeType(Context context) {
        return TYPE_STUDENT_BLUE;
    }

    public static int getThemeColor(Context context) {
        int color = 0;
        // Type 3 and any unknown type both map to color_theme, so only types 1 and 2 pick a
        // different top-bar color.
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                color = context.getResources().getColor(R.color.color_green_topBar);
                break;
            case TYPE_BLUE:
                color = context.getResources().getColor(R.color.color_blue_topBar);
                break;
            case TYPE_STUDENT_BLUE:
                color = context.getResources().getColor(R.color.color_theme);

                break;
            default:
                color = context.getResources().getColor(R.color.color_theme);
                break;
        }
        return color;
    }


    /**
     * 按下状态颜色
     */
    public static int getThemePressColor(Context context) {
        int color = 0;
        // The pressed color follows the same mapping as getThemeColor: green and blue have their
        // own press colors, and every other type uses color_theme_pressed.
        switch (getThemeType(context)) {
            case TYPE_GREEN:

                color = context.getResources().getColor(R.color.color_green_press);
                break;
            case TYPE_BLUE:
                color = context.getResources().getColor(R.color.color_blue_press);
                break;

            case TYPE_STUDENT_BLUE:

                color = context.getResources().getColor(R.color.color_theme_pressed);
                break;
            default:
                color = context.getResources().getColor(R.color.color_theme_pressed);
                break;
        }
        return color;
    }

    /**
     * 标题栏背景颜色
     */
    public static int getThemeTitleColor(Context context) {
        int color = 0;
        // Green and blue reuse their top-bar colors for the title; other types use a dedicated
        // title background resource rather than color_theme.
        switch (getThemeType(context)) {
            case TYPE_GREEN:
                color = context.getResources().getColor(R.color.color_green_topBar);
                break;
            case TYPE_BLUE:
                color = context.getResources().getColor(R.color.color_blue_topBar);
                break;
            case TYPE_STUDENT_BLUE:
                color = context.getResources().getColor(R.color.color_theme_title_bg);
                break;
            default:

                color = context.getResources().getColor(R.color.color_theme_title_bg);
                break;
        }
        return color;
    }

    //用于photopicker主题
    public static BaseTheme getPhotoPickerTheme(Context context) {
        // Only types 1 and 2 are checked, so type 3 and anything else get a GreenTheme; each call
        // builds a new theme object.
        if (getThemeType(context) == TYPE_BLUE) {
            return new BlueTheme();
        } else if (getThemeType(context) == TYPE_GREEN) {
            return new GreenTheme();
        }
        return new GreenTheme();
    }

    /**
     * 实心按钮获取drawable
     */
    public static Drawable getButtonSolidSelectDrawable(Context context) {
        Drawable drawable;
        // There is no case for TYPE_STUDENT_BLUE, so type 3 takes the default and returns the
        // green solid-button selector.
        switch (getThemeType(context)) {
            case TYPE_BLUE:
                drawable = context.getResources().getDrawable(R.drawable.select_button_blue);
                break;
            case TYPE_GREEN:
                drawable = context.getResources().getDrawable(R.drawable.select_button_green);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.select_button_green);
                break;
        }
        return drawable;
    }

    /**
     * 描边按钮获取Drawable
     */
    public static Drawable getButtonStrokeSelectDrawable(Context context) {
        Drawable drawable;
        // As with the solid button, type 3 falls to the default and gets the green stroke
        // selector.
        switch (getThemeType(context)) {
            case TYPE_BLUE:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_blue_stroke);
                break;
            case TYPE_GREEN:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_green_stroke);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.selector_btn_green_stroke);
                break;
        }
        return drawable;
    }

    //用于checkbox/radioBtton字体颜色切换
    public static ColorStateList getCheckTextStateSelectDrawable(Context context) {
        // State sets are matched in order, and each index in colors pairs with the same index
        // here: checked gets the theme color, unchecked gets black-grey.
        int[][] states_btn = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states_btn, colors);
    }

    //用于bottom 底部导航 字体颜色切换
    public static ColorStateList getPressedTextStateSelectDrawable(Context context) {
        // Pressed shows the theme color and not-pressed shows black-grey.
        int[][] states_btn = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states_btn, colors);
    }

    //用于bottom 底部导航 字体颜色切换,反转颜色
    public static ColorStateList getPressedTextStateSelectReverseDrawable(Context context) {
        // The states are swapped while the colors keep their order, so not-pressed shows the theme
        // color and pressed shows black-grey, the reverse of the method above.
        int[][] states_btn = new int[][]{
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                getThemeTextColor(context),
                getThemePressTextColor(context)
        };
        return new ColorStateList(states_btn, colors);
    }

    public static int getThemeTextColor(Context context) {
        // Same value as getThemeColor, so the text color changes with the theme type.
        return getThemeColor(context);
    }

    public static int getThemePressTextColor(Context context) {
        // Fixed across all theme types; used as the second color in every state list above.
        return context.getResources().getColor(R.color.color_font_black_grey);
    }
}
