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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public BaseEntity getBase() {
        return base;
    }

    public void setBase(BaseEntity base) {
        this.base = base;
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

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getPub() {
            return pub;
        }

        public void setPub(String pub) {
            this.pub = pub;
        }
    }
}
