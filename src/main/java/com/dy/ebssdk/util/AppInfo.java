/*
 * An immutable record of one share target, built by MypopShare from a PackageManager query. It
 * holds the label shown in the list, plus the package and activity class names that together
 * identify the exact component to launch.
 */
package com.dy.ebssdk.util;

/**
 * 可以接收分享的一个应用：名称、包名和接收分享的 Activity 类名。
 */
public class AppInfo {
    private String appName;
    private String appPkgName;
    private String appLauncherClassName;

    public AppInfo(String appName, String appPkgName, String appLauncherClassName) {
        this.appName = appName;
        this.appPkgName = appPkgName;
        this.appLauncherClassName = appLauncherClassName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }
}
