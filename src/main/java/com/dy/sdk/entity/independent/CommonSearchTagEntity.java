package com.dy.sdk.entity.independent;

import java.util.List;

/**
 * One group of search tags: its name (e.g. "工作地点"), the parameter it is sent as, and its
 * tags.
 */
public class CommonSearchTagEntity {

    private String name;
    /** 查询时这组标签的参数名 */
    private String own;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public String getOwn() {
        return own;
    }

    public List<String> getTags() {
        return tags;
    }
}
