/*
 * Holds the contact response in read-only form, a code plus data; unlike the alert and class beans
 * it is not Serializable.
 */
package com.dy.imsa.bean;

import java.util.HashMap;
import java.util.List;

/**
 * 可以联系的老师: rids 为联系对象, tids 为其中的老师, usr 为用户信息.
 */
public class CommunicationBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CommunicationInfo> rids;
        private List<String> tids;
        /**
         * Declared as HashMap rather than Map, so whatever fills it must supply a HashMap.
         */
        private HashMap<String, User> usr;

        public List<CommunicationInfo> getRids() {
            return rids;
        }

        public List<String> getTids() {
            return tids;
        }

        public HashMap<String, User> getUsr() {
            return usr;
        }
    }
}
