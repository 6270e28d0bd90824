package com.dy.rcp.entity;

import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.sso.bean.NewUserData;
import java.util.Map;

/**
 * Reply of a new course order: the order, the snapshots of its items and the users it names.
 */
public class CreateCourseOrderEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderBean order;
        private Map<String, SnapshotBean> snapshot;
        private Map<String, NewUserData.Data.Usr> users;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {
            private String ono;
            private float price;

            public String getOno() {
                return ono;
            }
        }

        public static class SnapshotBean {
            private NewlyCourseDetailBean.CourseData.Activity snapshot;
        }
    }
}
