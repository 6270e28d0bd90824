package com.dy.rcp.entity;

import java.util.List;

/**
 * Reply of the user's talent tests, with the price of a full report and the wallet's coins.
 */
public class ListRenarenEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RenarenEntity> list;
        private float price;
        private Wallet wallet;

        public List<RenarenEntity> getList() {
            return list;
        }

        public float getPrice() {
            return price;
        }

        public static class Wallet {
            private float viableMoney;
        }
    }

    /**
     * A talent test: status "DOING" or done, payStatus of its full report, its code and
     * reference, and the addresses of the simple and the full report.
     */
    public static class RenarenEntity {
        private String _id;
        private String status;
        private String code;
        private long finishTime;
        private String referential;
        private int payStatus;
        private String simpleReportUrl;
        private String fullReportUrl;

        public String get_id() {
            return _id;
        }

        public String getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public String getReferential() {
            return referential;
        }

        public int getPayStatus() {
            return payStatus;
        }

        public String getSimpleReportUrl() {
            return simpleReportUrl;
        }

        public String getFullReportUrl() {
            return fullReportUrl;
        }
    }
}
