/*
 * Holds a page of the user's orders as nested beans: ListOrderEntity wraps DataBean, which pairs
 * the list of orders with a map of snapshots keyed by string. Each order lists its items, and each
 * item carries a snapshot string that can be looked up in that map to reach the title, price,
 * course and duration of what was bought. A key missing from the map gives null. Apart from the
 * order status, the beans have getters only.
 */
package com.dy.rcp.entity;

import java.util.List;
import java.util.Map;

/**
 * Reply of a page of the user's orders with the snapshots of their items.
 */
public class ListOrderEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Both fields start null and stay null unless the reply fills them, so check them before
     * iterating the orders or looking up a snapshot.
     */
    public static class DataBean {
        private List<OrdersBean> orders;
        private Map<String, SnapshotBean> snapshot;

        public List<OrdersBean> getOrders() {
            return orders;
        }

        public Map<String, SnapshotBean> getSnapshot() {
            return snapshot;
        }

        /**
         * An order: status 100 waiting, 200 cancelled, 300 paid, 500 completed, 600 failed.
         */
        public static class OrdersBean {
            private String ono;
            private String tid;
            private int status;
            private List<ItemsBean> items;

            public String getOno() {
                return ono;
            }

            public String getTid() {
                return tid;
            }

            public int getStatus() {
                return status;
            }

            /**
             * This is the only setter on an order, so a caller can move one order to another
             * status in place, for example from 100 to 200, without rebuilding the list.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean {
                private String p_name;
                private String p_img;
                private String snapshot;

                public String getP_name() {
                    return p_name;
                }

                public String getP_img() {
                    return p_img;
                }

                public String getSnapshot() {
                    return snapshot;
                }
            }
        }

        public static class SnapshotBean {
            private SnapshotBeanInfo snapshot;

            public SnapshotBeanInfo getSnapshot() {
                return snapshot;
            }

            /**
             * The activity bought: id, course id, title, price and study duration in
             * milliseconds.
             */
            public static class SnapshotBeanInfo {
                private String id;
                private String cid;
                private String title;
                /**
                 * This is a float, so a price such as 0.1 is held only approximately; round it
                 * when showing it.
                 */
                private float price;
                /**
                 * One day is 86,400,000 here, so divide by that to show the duration in days.
                 */
                private long duration;

                public String getId() {
                    return id;
                }

                public String getCid() {
                    return cid;
                }

                public String getTitle() {
                    return title;
                }

                public float getPrice() {
                    return price;
                }

                public long getDuration() {
                    return duration;
                }
            }
        }
    }
}
