package com.dy.rcp.bean;

import java.util.List;

/**
 * A course's directory as a flat list of items: t "T1" a chapter, "T2" a section, i the item id,
 * c its content.
 */
public class CourseDirectoryData {
    private int code;
    private List<CourseItem> items;

    public void setCode(int code) {
        this.code = code;
    }

    public List<CourseItem> getItems() {
        return items;
    }

    public void setItems(List<CourseItem> items) {
        this.items = items;
    }

    public static class CourseItem {
        private String t;
        private String i;
        private C c;

        public String getT() {
            return t;
        }

        public String getI() {
            return i;
        }

        public C getC() {
            return c;
        }

        public static class C {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
