package com.dy.rcp.bean;

import java.util.List;

/**
 * Reply of a course's directory: its items, each with its children; hasPurchased marks the items
 * the user may open.
 */
public class CourseDirectory {
    public Data data;

    public static class Data {
        public List<DirectoryItem> items;
    }

    public static class DirectoryItem {
        public String id;
        public String title;
        public boolean hasPurchased;
        public List<DirectoryItem> childItems;
    }
}
