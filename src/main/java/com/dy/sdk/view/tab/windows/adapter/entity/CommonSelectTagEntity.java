/*
 * Pairs a group name with its tags; only the list has a getter, and it returns the same list
 * object passed in.
 */
package com.dy.sdk.view.tab.windows.adapter.entity;

import java.util.List;

/**
 * 一组选择标签：组名和它下面的标签名。
 */
public class CommonSelectTagEntity {

    private String name;
    private List<String> tags;

    public CommonSelectTagEntity(String name, List<String> tags) {
        this.name = name;
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }
}
