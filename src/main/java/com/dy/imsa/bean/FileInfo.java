/*
 * Reports a file's conversion state and result. The status predicates tell whether conversion has
 * finished, is still running or has failed; the type predicates say whether to read the page
 * images or the media URL.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;

/**
 * 文件的转码信息: status 为 DONE/RUNNING/ERROR; 文档转成逐页图片(docPics), 音视频转成 mediaUrl.
 */
public class FileInfo {
    public static final String STATUS_DONE = "DONE";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_ERROR = "ERROR";
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_MEDIA = "media";

    private String status;
    private String type;
    private ArrayList<String> docPics;
    private String mediaUrl;

    public boolean isDone() {
        // A status outside DONE, RUNNING and ERROR makes all three predicates false.
        return STATUS_DONE.equals(status);
    }

    public boolean isRunning() {
        return STATUS_RUNNING.equals(status);
    }

    public boolean isError() {
        return STATUS_ERROR.equals(status);
    }

    public boolean isDocType() {
        // An unknown or null type makes both type checks false, so neither result field should be
        // trusted.
        return TYPE_DOC.equals(type);
    }

    public boolean isMediaType() {
        return TYPE_MEDIA.equals(type);
    }

    public ArrayList<String> getDocPics() {
        return docPics;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
