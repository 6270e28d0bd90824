/*
 * A plain mutable holder for one résumé attachment or link, with each String field set and read on
 * its own and no checks between them. size can only be written here.
 */
package com.dy.ebssdk.newBean;

/**
 * 简历介绍中的一个附件或链接，与页面 js 互传（json）：fid 为文件服务器上的 id，local 为本地路径。
 */
public class ResumeIntroduceBean {
    private String fid;
    private String name;
    private String url;
    private String local;
    /**
     * Kept as text, so no unit conversion or number parsing happens in this class.
     */
    private String size;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
