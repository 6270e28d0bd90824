package com.dy.sso.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The role flags of the user, kept in the "dy_user" preferences (AppUserData.isLoginByTeacher reads
 * the same file), so they survive a log-out and a restart.
 */
public class SpUtil {

    private static final String NAME = "dy_user";
    private static final String KEY_LOGIN_BY_TEACHER = "isLoginByTeacher";
    private static final String KEY_TEACHER = "isTeacher";

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the app is used on the teacher side. False when never set.
     */
    public static boolean isLoginByTeacher(Context context) {
        return getShared(context).getBoolean(KEY_LOGIN_BY_TEACHER, false);
    }

    public static void setIsLoginByTeacher(Context context, boolean isLoginByTeacher) {
        getShared(context).edit().putBoolean(KEY_LOGIN_BY_TEACHER, isLoginByTeacher).commit();
    }

    /**
     * Marks the user as one who has used the teacher side.
     */
    public static void setIsTeacher(Context context, boolean isTeacher) {
        getShared(context).edit().putBoolean(KEY_TEACHER, isTeacher).commit();
    }
}
