package com.dy.rcp.entity;

import java.util.List;

/**
 * Reply of a new talent test: the address of the test page.
 */
public class StartRenarenTestEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private List<ListRenarenEntity.RenarenEntity> list;

        public String getUrl() {
            return url;
        }
    }
}
