/*
 * A plain record of one download, turned to and from JSON by Gson in CDownLoad, so its field names
 * are the stored keys. status holds one of four int codes, and the two sizes track progress.
 */
package com.dy.sdk.download;

/**
 * 一条下载记录（CDownLoad 按 url 保存）。
 */
public class DownLoadInfo {

    /**
     * These numbers are kept in saved records, so changing them would change what old records
     * mean.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_COMPLETE = 3;

    private String id;
    private String url;
    private String localPath;
    private String tag;
    private int status;
    private long currentSize;
    private long totalSize;

    /**
     * No-argument constructor for Gson when it reads stored records.
     */
    public DownLoadInfo() {
    }

    public DownLoadInfo(String id, String url, String localPath, String tag) {
        this.id = id;
        this.url = url;
        this.localPath = localPath;
        this.tag = tag;
        // New records start as waiting; CDownLoad marks them downloading before saving.
        this.status = STATUS_WAIT;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTag() {
        return tag;
    }

    /**
     * STATUS_WAIT, STATUS_DOWNLOADING, STATUS_ERROR or STATUS_COMPLETE
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Both sizes are set together from one progress event. A total of 0 means the size is not
     * known yet, and the list then shows no percent.
     */
    public void setSize(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
