package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 省市区: a place as province, city and district (where the user lives, where a job is wished).
 */
public class Region implements Serializable {

    private String province;
    private String city;
    private String district;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
