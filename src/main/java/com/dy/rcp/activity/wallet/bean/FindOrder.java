/*
 * Holds one bill: the trade that moved the coins, the order it pays with its bought items, the
 * items' snapshots, the users and the wallet's available coins. An item reaches its snapshot
 * through two steps: its snapshot string is a key into DataBean's snapshot map, and the map value
 * wraps the SnapshotBean. Every nested type implements Serializable, so the whole tree can go
 * through Java serialization; a field of a non-Serializable type would make that fail. The trade's
 * status, through setStatus, is the only field that can change after parsing.
 */
package com.dy.rcp.activity.wallet.bean;

import com.dy.sso.bean.NewUserData;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reply of one bill: the trade, its order with the items, the snapshots of the items when bought
 * (by snapshot id), the users by uid, and the wallet's available coins.
 */
public class FindOrder implements Serializable {
    private String msg;
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * A float, so a value such as 0.1 is held as the nearest float, about 0.10000000149, not
         * exactly.
         */
        private float viableMoney;
        private boolean isBuy;
        private OrderBean order;
        private TradeBean trade;
        /**
         * Keyed by the snapshot string of each ItemsBean. For an item, the snapshot is
         * getSnapshot().get(item.getSnapshot()).getSnapshot(), and get returns null for a key that
         * isn't present.
         */
        private Map<String, SnapshotBeanX> snapshot;
        private Map<String, NewUserData.Data.Usr> users;

        public float getViableMoney() {
            return viableMoney;
        }

        public boolean isIsBuy() {
            return isBuy;
        }

        public OrderBean getOrder() {
            return order;
        }

        public TradeBean getTrade() {
            return trade;
        }

        public Map<String, SnapshotBeanX> getSnapshot() {
            return snapshot;
        }

        public Map<String, NewUserData.Data.Usr> getUsers() {
            return users;
        }

        /**
         * An order: pay_type how it was paid, times in milliseconds.
         */
        public static class OrderBean implements Serializable {
            private String ono;
            private String buyer;
            private String seller;
            private int status;
            private float price;
            private int pay_type;
            private long create_time;
            private long pay_time;
            private List<ItemsBean> items;

            public String getOno() {
                return ono;
            }

            public String getBuyer() {
                return buyer;
            }

            public String getSeller() {
                return seller;
            }

            public int getStatus() {
                return status;
            }

            public float getPrice() {
                return price;
            }

            public int getPay_type() {
                return pay_type;
            }

            public long getCreate_time() {
                return create_time;
            }

            public long getPay_time() {
                return pay_time;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * A bought item (a course activity): p_* describe the product, snapshot is the key of
             * its snapshot.
             */
            public static class ItemsBean implements Serializable {
                private String p_id;
                private String p_name;
                private String p_img;
                /**
                 * A key into DataBean's snapshot map, not the snapshot itself.
                 */
                private String snapshot;

                public String getP_id() {
                    return p_id;
                }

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

        public static class SnapshotBeanX implements Serializable {
            /**
             * One extra level of nesting: the map value holds the actual SnapshotBean in its own
             * snapshot field.
             */
            private SnapshotBean snapshot;

            public SnapshotBean getSnapshot() {
                return snapshot;
            }

            /**
             * The course activity as it was when bought: id, course id, title, description,
             * price, start and end and study duration in milliseconds.
             */
            public static class SnapshotBean implements Serializable {
                private String id;
                private String cid;
                private String title;
                private String desc;
                private float price;
                private long startTime;
                private long endTime;
                /**
                 * duration is a length, not a point in time. For example, startTime 1000 and
                 * endTime 5000 bound the activity, while a duration of 3600000 is one hour of
                 * study.
                 */
                private long duration;
                private ExtBean ext;

                public String getId() {
                    return id;
                }

                public String getCid() {
                    return cid;
                }

                public String getTitle() {
                    return title;
                }

                public String getDesc() {
                    return desc;
                }

                public float getPrice() {
                    return price;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getEndTime() {
                    return endTime;
                }

                public long getDuration() {
                    return duration;
                }

                public ExtBean getExt() {
                    return ext;
                }

                /**
                 * textAid: the recommending teacher.
                 */
                public static class ExtBean implements Serializable {
                    private String textAid;

                    public String getTextAid() {
                        return textAid;
                    }
                }
            }
        }

        /**
         * A wallet trade: type (300: withdrawal...), status, price and real price in coins,
         * orderONO the order it pays.
         */
        public static class TradeBean implements Serializable {
            private String tid;
            private String title;
            private int type;
            private int status;
            /**
             * price and realPrice are both taken as given in coins; nothing here works one out
             * from the other.
             */
            private float price;
            private float realPrice;
            private long createTime;
            /**
             * Holds the ono of the order this trade pays, which links a trade from a list to the
             * OrderBean of its bill.
             */
            private String orderONO;
            private InfoBean info;

            public String getTid() {
                return tid;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Changes the status in place. Every holder of this same TradeBean object, such as a
             * list entry, sees the new value.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public float getPrice() {
                return price;
            }

            public float getRealPrice() {
                return realPrice;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getOrderONO() {
                return orderONO;
            }

            public InfoBean getInfo() {
                return info;
            }

            /**
             * The trade's extra text, read as getInfo().getMsg(); info stays null when not set.
             */
            public static class InfoBean implements Serializable {
                private String msg;

                public String getMsg() {
                    return msg;
                }
            }
        }
    }
}
