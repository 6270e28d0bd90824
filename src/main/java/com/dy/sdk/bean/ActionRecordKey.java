/*
 * Identifies the stored data set a record belongs to by key, host and uid, with an optional Ext
 * holding a type string. equals compares key, host and uid null-safely and requires the same
 * runtime class, so an ActionRecord never equals a plain ActionRecordKey with equal fields; ext
 * takes no part in equality.
 */
package com.dy.sdk.bean;

public class ActionRecordKey {

    /** 数据的key */
    public String key;
    /** 区分不同数据库的host */
    public String host;
    /** 区别用户数据库的UID */
    public String uid;

    public Ext ext;

    public ActionRecordKey() {
    }

    public ActionRecordKey(String key, String host, String uid) {

        this.key = key;
        this.host = host;
        this.uid = uid;
    }

    /**
     * ext is assigned by reference, so both objects share one Ext.
     */
    public ActionRecordKey(ActionRecordKey ark) {

        this.key = ark.key;
        this.host = ark.host;
        this.uid = ark.uid;
        this.ext = ark.ext;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance only matches objects of its
        // own class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActionRecordKey that = (ActionRecordKey) o;

        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        if (host != null ? !host.equals(that.host) : that.host != null) {
            return false;
        }
        // Two null uids count as equal, just as null key and host pairs do above.
        return uid != null ? uid.equals(that.uid) : that.uid == null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ActionRecordKey{"
                + "key='" + key + '\''
                + ", host='" + host + '\''
                + ", uid='" + uid + '\'' +
                '}';
    }

    /**
     * Optional tag on a record key; type is package-private, so code outside this package reads it
     * only through getType and setType.
     */
    public static class Ext {

        public Ext() {
        }

        public Ext(String type) {
            this.type = type;
        }

        String type;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
