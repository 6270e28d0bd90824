package com.dy.rcp.entity;

import java.util.List;

/**
 * Reply of the hot search keys.
 */
public class HotSearchEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * A hot key: id is its text.
         */
        public static class ResultBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
