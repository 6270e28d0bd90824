// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (com.dy.rcp.bean.WXPayNew).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment order for WeChat Pay, filled from the server's prepay answer. Sending it goes through
 * IWXAPI.sendReq, which in this stand-in never reaches a WeChat app, so no payment is ever made.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
