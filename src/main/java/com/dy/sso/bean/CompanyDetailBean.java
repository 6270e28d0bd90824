/*
 * Wraps the company answer, whose data maps each company id to a NewUserData.Data.Usr account.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 公司详情 (recruit pub/api/loadCompany): the company accounts, by id.
 */
public class CompanyDetailBean implements Serializable {

    /**
     * code and msg have no getters, so callers only read data.
     */
    private int code;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private Map<String, NewUserData.Data.Usr> usr;

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }
    }
}
