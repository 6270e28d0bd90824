/*
 * Holds the real-name certification of an account as gson fills it, with getters and setters for
 * most fields so a form can fill one in.
 */
package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 实名认证: real name, ID card number and photos, phone, and the review status with its reason.
 */
public class Certification implements Serializable {

    /**
     * 0:未认证 1:审核中 2:未通过 3:已认证
     */
    private int status;
    /**
     * The card number and the front and back photo fields are plain strings, null until set or
     * parsed.
     */
    private String realName;
    private String idCardNo;
    private String idCardFront;
    private String idCardBack;
    private String phone;
    /**
     * 未通过的理由
     */
    private String reason;

    /**
     * Primitive, so a missing status reads as 0, the not-certified value.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Only a getter: the reason comes solely from the parsed answer.
     */
    public String getReason() {
        return reason;
    }
}
