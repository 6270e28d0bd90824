package com.dy.rcp.bean;

import java.util.List;

/**
 * The comment topics of a course.
 */
public class TopicData {
    private List<TopicList> list;

    public List<TopicList> getList() {
        return list;
    }
}
