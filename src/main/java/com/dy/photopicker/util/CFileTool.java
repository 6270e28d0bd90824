/*
 * Classifies a path string by substring checks into unknown, bare file name, local storage or
 * network.
 */
package com.dy.photopicker.util;

public class CFileTool {
    public static final String interStoragePattern = "data/data/";         //内部存储
    public static final String sdCardPattern = "sdcard";                   //sd卡
    public static final String sourcePattern = "storage";

    //获取路径类型
    public static int getPathType(String path) {
        int type;//0,未知；1，仅文件名；2，本地存储；3，网络

        if (!path.contains("/") && !path.contains("\\") && !path.contains("http:") && !path.contains("https:")) {
            type = 1;
        } else if (!path.contains("http:") && !path.contains("https:") && (path.contains(sdCardPattern) || path.contains(sourcePattern) || path.contains(interStoragePattern))) {
            type = 2;
        } else if (path.contains("http:") || path.contains("https:")) {
            type = 3;
        } else {
            type = 0;
        }

        return type;
    }
}
