/*
 * Holds a payment-order reply and turns it into a WeChat SDK PayReq. getWXPayReq copies seven of
 * the fifteen stored strings into a new request. The return, result, error, device, trade-type and
 * code-URL fields stay here for the caller to inspect. Nothing checks the reply before conversion,
 * so a missing field becomes a null on the request.
 */
package com.dy.rcp.bean;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * WXPay实体类
 */

public class WXPayNew {

    /**
     * The field names start with capitals. Under Gson's default naming, JSON keys must match these
     * names exactly, so a key spelled returnCode would not fill ReturnCode.
     */
    private String ReturnCode;
    private String ReturnMsg;
    private String Appid;
    private String MchId;
    private String DeviceInfo;
    private String NonceStr;
    private String Sign;
    private String ResultCode;
    private String ErrCode;
    private String ErrCodeDes;
    private String PrepayId;
    private String TradeType;
    private String CodeUrl;

    /**
     * package is a Java keyword, so this annotation maps the JSON key "package" onto PackageX;
     * without it, Gson would look for a key named PackageX.
     */
    @SerializedName("package")
    private String PackageX;
    /**
     * The timestamp is kept as text and handed to PayReq.timeStamp unchanged, so no number parsing
     * happens anywhere in this class.
     */
    private String Timestamp;


    /**
     * Builds a fresh PayReq on every call. MchId goes to partnerId and PackageX to packageValue,
     * while the other five map to same-named fields. No null or sign check is made, so a reply
     * without PrepayId yields a request whose prepayId is null.
     */
    public PayReq getWXPayReq() {
        final PayReq req;
        req = new PayReq();
        req.appId = this.getAppid();
        req.partnerId = this.getMchId();
        req.prepayId = this.getPrepayId();
        req.packageValue = this.getPackageX();
        req.nonceStr = this.getNonceStr();
        req.timeStamp = this.getTimestamp();
        req.sign = this.getSign();
        return req;
    }

    public String getReturnCode() {
        return ReturnCode;
    }

    public void setReturnCode(String ReturnCode) {
        this.ReturnCode = ReturnCode;
    }

    public String getReturnMsg() {
        return ReturnMsg;
    }

    public void setReturnMsg(String ReturnMsg) {
        this.ReturnMsg = ReturnMsg;
    }

    public String getAppid() {
        return Appid;
    }

    public void setAppid(String Appid) {
        this.Appid = Appid;
    }

    public String getMchId() {
        return MchId;
    }

    public void setMchId(String MchId) {
        this.MchId = MchId;
    }

    public String getDeviceInfo() {
        return DeviceInfo;
    }

    public void setDeviceInfo(String DeviceInfo) {
        this.DeviceInfo = DeviceInfo;
    }

    public String getNonceStr() {
        return NonceStr;
    }

    public void setNonceStr(String NonceStr) {
        this.NonceStr = NonceStr;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String Sign) {
        this.Sign = Sign;
    }

    public String getResultCode() {
        return ResultCode;
    }

    public void setResultCode(String ResultCode) {
        this.ResultCode = ResultCode;
    }

    public String getErrCode() {
        return ErrCode;
    }

    public void setErrCode(String ErrCode) {
        this.ErrCode = ErrCode;
    }

    public String getErrCodeDes() {
        return ErrCodeDes;
    }

    public void setErrCodeDes(String ErrCodeDes) {
        this.ErrCodeDes = ErrCodeDes;
    }

    public String getPrepayId() {
        return PrepayId;
    }

    public void setPrepayId(String PrepayId) {
        this.PrepayId = PrepayId;
    }

    public String getTradeType() {
        return TradeType;
    }

    public void setTradeType(String TradeType) {
        this.TradeType = TradeType;
    }

    public String getCodeUrl() {
        return CodeUrl;
    }

    public void setCodeUrl(String CodeUrl) {
        this.CodeUrl = CodeUrl;
    }

    public String getPackageX() {
        return PackageX;
    }

    public void setPackageX(String PackageX) {
        this.PackageX = PackageX;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }
}
