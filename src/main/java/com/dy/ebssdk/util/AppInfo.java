package com.dy.ebssdk.util;

import android.graphics.drawable.Drawable;

/**
 * 可以接收分享的一个应用：名称、图标、包名和接收分享的 Activity 类名。
 */
public class AppInfo {
    private String appName;
    private Drawable appIcon;
    private String appPkgName;
    private String appLauncherClassName;

    public AppInfo(String appName, Drawable appIcon, String appPkgName, String appLauncherClassName) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.appPkgName = appPkgName;
        this.appLauncherClassName = appLauncherClassName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }
}
