package com.dy.sdk.bean;

/**
 * Reply of the fs server to an upload (usr/api/uload): data is the address of the file,
 * base describes it.
 */
public class UpLoadFileBean {

    private int code;
    private String msg;
    /** 文件地址 */
    private String data;
    private BaseEntity base;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public BaseEntity getBase() {
        return base;
    }

    public static class BaseEntity {

        /** 文件id (fid) */
        private String id;
        private String name;
        private long size;
        private String ext;
        /** 公开路径 */
        private String pub;

        public String getId() {
            return id;
        }

        public long getSize() {
            return size;
        }

        public String getExt() {
            return ext;
        }

        public String getPub() {
            return pub;
        }
    }
}
