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

    public int getCode() {
        return code;
    }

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

        public Map<String, SnapshotBean> getSnapshot() {
            return snapshot;
        }

        public Map<String, NewUserData.Data.Usr> getUsers() {
            return users;
        }

        public static class OrderBean {
            private String ono;
            private float price;

            public String getOno() {
                return ono;
            }

            public float getPrice() {
                return price;
            }
        }

        public static class SnapshotBean {
            private NewlyCourseDetailBean.CourseData.Activity snapshot;

            public NewlyCourseDetailBean.CourseData.Activity getSnapshot() {
                return snapshot;
            }
        }
    }
}
