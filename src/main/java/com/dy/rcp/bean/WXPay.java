package com.dy.rcp.bean;

/**
 * WeChat's payment request data of a course order, in the fields of WXPayNew.
 */
public class WXPay extends WXPayNew {
}
