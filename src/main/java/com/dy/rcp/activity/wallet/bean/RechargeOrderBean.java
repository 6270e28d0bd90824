package com.dy.rcp.activity.wallet.bean;

import com.dy.rcp.bean.WXPayNew;
import java.io.Serializable;

/**
 * Reply of a new recharge or withdrawal order: the order, and the payment data for Alipay
 * (alipay_a) or WeChat (weixin_a).
 */
public class RechargeOrderBean implements Serializable {
    private int code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private OrderBean order;
        private String alipay_a;
        private WeiXinA weixin_a;

        public OrderBean getOrder() {
            return order;
        }

        public String getAlipay_a() {
            return alipay_a;
        }

        public WeiXinA getWeixin_a() {
            return weixin_a;
        }

        public static class OrderBean implements Serializable {
            private String ono;
            private float price;
            private long create_time;

            public String getOno() {
                return ono;
            }

            public float getPrice() {
                return price;
            }

            public long getCreate_time() {
                return create_time;
            }
        }
    }

    /**
     * WeChat's payment request data, in the fields of WXPayNew.
     */
    public static class WeiXinA extends WXPayNew implements Serializable {
    }
}
