package com.dy.rcp.entity;

import com.dy.rcp.bean.WXPay;

/**
 * Reply of a new order for a talent report: the order and the payment data for Alipay or WeChat.
 */
public class CreateRenarenOrderEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderBean order;
        private String alipay_a;
        private WXPay weixin_a;

        public OrderBean getOrder() {
            return order;
        }

        public String getAlipay_a() {
            return alipay_a;
        }

        public WXPay getWeixin_a() {
            return weixin_a;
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
    }
}
