/*
 * Holds two strings set once in the constructor; there are no setters, so a tag's name and
 * category title never change afterwards.
 */
package com.dy.sdk.view.tab.windows.adapter.entity;

/**
 * 招聘条件窗口里的一个标签：标签名和它所属分类的标题（top）。
 */
public class CommonRecruitTagEntity {

    private String name;
    private String top;

    public CommonRecruitTagEntity(String name, String top) {
        this.name = name;
        this.top = top;
    }

    public String getName() {
        return name;
    }

    public String getTop() {
        return top;
    }
}
