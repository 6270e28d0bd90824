package com.dy.photopicker.model;

import java.io.Serializable;

/**
 * A picked picture. Picked from the device it carries the file path, name and size from the media
 * store; isNull marks an entry that only holds a URL in dataPath (no local file was picked).
 * Two photos are equal when they are the same kind of entry with the same path, so a photo that
 * comes back from the picker again matches the one already held.
 */
public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataPath;    //文件路径(isNull为true时为url)
    private String displayName; //文件名
    private long size;          //文件大小,字节
    private boolean isNull;     //没有本地文件,只有url

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * The file path, the same as getDataPath.
     */
    public String getPath() {
        return dataPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        return isNull == other.isNull
                && (dataPath == null ? other.dataPath == null : dataPath.equals(other.dataPath));
    }

    @Override
    public int hashCode() {
        return (dataPath == null ? 0 : dataPath.hashCode()) * 31 + (isNull ? 1 : 0);
    }
}
