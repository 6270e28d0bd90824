package com.dy.sso.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 投递进度: a delivery (or invitation) and the history of its steps.
 */
public class PostProgressBean implements Serializable {

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {
        private DeliveryBean delivery;

        public static class DeliveryBean implements Serializable {
            private List<HistoryBean> history;

            /**
             * One step: what happened (status, e.g. 已投递, 已查看, 邀请面试), when (time, ms) and the
             * note that came with it (msg).
             */
            public static class HistoryBean implements Serializable {
                private String status;
                private long time;
                private String msg;

                public String getStatus() {
                    return status;
                }

                public long getTime() {
                    return time;
                }

                public String getMsg() {
                    return msg;
                }
            }
        }
    }
}
