package com.dy.db;

import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.google.gson.Gson;

/**
 * The signed-in user as kept in the local database (one row per login, see DataHelper). attrs holds
 * the raw user info response; the parsed parts (basic, certification, extra, private) are kept next
 * to it and are read from attrs when they were not set.
 */
public class UserInfo {

    private String userId;
    private String token;
    /**
     * The raw user info response, or after a local update only the attrs object as JSON.
     */
    private String attrs;
    private String userName;
    private int gender;
    private String sign;
    private String headurl;
    private String location;
    /**
     * Certification status. 0:未认证 1:审核中 2:未通过 3:已认证
     */
    private int pass;
    private String phone;
    /**
     * 0 for a registered account, otherwise the account was created as a tourist. null while unknown:
     * then the private part of attrs tells.
     */
    private Integer origin;
    private Attrs.Basic basicUserInfo;
    private Certification certification;
    private Extra extraInfo;
    private Attrs.Private privated;
    /**
     * Set while the part was read from attrs rather than set, so a new attrs replaces it.
     */
    private boolean basicFromAttrs, extraFromAttrs, privatedFromAttrs;

    /**
     * Parses attrs, which is either the whole user info response or the attrs object itself.
     * Returns null when attrs is empty or can not be parsed.
     */
    public Attrs getAttrsInfo() {
        if (attrs == null || attrs.length() == 0) {
            return null;
        }
        try {
            Gson gson = new Gson();
            NewUserData data = gson.fromJson(attrs, NewUserData.class);
            if (data != null && data.getData() != null && data.getData().getUsr() != null
                    && data.getData().getUsr().getAttrs() != null) {
                return data.getData().getUsr().getAttrs();
            }
            return gson.fromJson(attrs, Attrs.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
        if (basicFromAttrs) {
            basicUserInfo = null;
            basicFromAttrs = false;
        }
        if (extraFromAttrs) {
            extraInfo = null;
            extraFromAttrs = false;
        }
        if (privatedFromAttrs) {
            privated = null;
            privatedFromAttrs = false;
        }
    }

    /**
     * The nickname, "" when unknown.
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The avatar address, "" when unknown.
     */
    public String getHeadurl() {
        return headurl == null ? "" : headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The origin set on this object, otherwise the one of the private part, otherwise 0.
     */
    public int getOrigin() {
        if (origin != null) {
            return origin;
        }
        Attrs.Private p = getPrivated();
        return p == null ? 0 : p.getOrigin();
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    /**
     * Whether an origin was set on this object, rather than read from attrs.
     */
    boolean hasOrigin() {
        return origin != null;
    }

    public Attrs.Basic getBasicUserInfo() {
        if (basicUserInfo == null) {
            Attrs a = getAttrsInfo();
            if (a != null) {
                basicUserInfo = a.getBasic();
                basicFromAttrs = basicUserInfo != null;
            }
        }
        return basicUserInfo;
    }

    public void setBasicUserInfo(Attrs.Basic basicUserInfo) {
        this.basicUserInfo = basicUserInfo;
        basicFromAttrs = false;
    }

    public Certification getCertification() {
        return certification;
    }

    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    public Extra getExtraInfo() {
        if (extraInfo == null) {
            Attrs a = getAttrsInfo();
            if (a != null) {
                extraInfo = a.getExtra();
                extraFromAttrs = extraInfo != null;
            }
        }
        return extraInfo;
    }

    public void setExtraInfo(Extra extraInfo) {
        this.extraInfo = extraInfo;
        extraFromAttrs = false;
    }

    public Attrs.Private getPrivated() {
        if (privated == null) {
            Attrs a = getAttrsInfo();
            if (a != null) {
                privated = a.getPrivated();
                privatedFromAttrs = privated != null;
            }
        }
        return privated;
    }

    public void setPrivated(Attrs.Private privated) {
        this.privated = privated;
        privatedFromAttrs = false;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", location='" + location + '\'' +
                ", pass=" + pass +
                ", phone='" + phone + '\'' +
                ", origin=" + origin +
                '}';
    }
}
