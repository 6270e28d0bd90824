/*
 * Integer codes shared by the wallet code for trade types, payment methods and order states.
 * Values repeat across groups: 100 is both CZ and PAY_WX, and 200 is ZC, PAY_ZFB and
 * ORDER_STATUS_CANCEL. A code therefore only has meaning together with the group it is compared
 * against.
 */
package com.dy.rcp.activity.wallet.helper;

public class Code {
    public static final int CZ = 100; //充值
    public static final int ZC = 200;  //支出
    public static final int SR = 300;  //收入
    public static final int TX = 500;  //提现

    public static final int PAY_XT = 400; //使用酷币支付

    public static final int PAY_OTHER = 10; //其他

    public static final int PAY_YE = 600; //余额
    public static final int PAY_WX = 100;  //微信支付
    public static final int PAY_ZFB = 200; //支付宝支付
    public static final int PAY_APPLE = 700;

    public static final int ORDER_STATUS_CLOSE = 600; //已关闭

    public static final int ORDER_STATUS_OK = 500;

    public static final int ORDER_STATUS_SUCCESS = 300;

    public static final int ORDER_STATUS_CANCEL = 200;

    public static final int ORDER_STATUS_NO = 100;

}
