/*
 * Holds the order status codes, spaced by hundreds from awaiting payment to confirmed, and the
 * role strings that select all orders or only those where the user is buyer or seller.
 */
package com.dy.rcp.module.order.util;

public class OrderHelper {
    public static final int ORDER_STATUS_WAIT = 100;// 待付款
    public static final int ORDER_STATUS_CANCEL = 200;// 已取消
    public static final int ORDER_STATUS_PAID = 300;// 已支付
    public static final int ORDER_STATUS_REFUND = 400;// 已退款
    public static final int ORDER_STATUS_CONFIRM = 500;// 已确认

    public static final String RULE_ALL = "ALL";
    public static final String RULE_BUYER = "BUYER";// 身份是买家
    public static final String RULE_SELLER = "SELLER";// 身份是卖家
}
