/*
 * Describes a user or group as the IM user service returns it, and converts it to and from a
 * conversation record. An error instance from getErrorRinfo marks a failed lookup, checked through
 * isError.
 */
package com.dy.imsa.bean;

import com.dy.imsa.db.ImDb;

import java.io.Serializable;
import java.util.List;

/**
 * 用户或群的信息(IM 用户接口的 infos 中的一项), 用来建立会话.
 */
public class Rinfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String alias;
    public String img;
    /** 会话角色, 见 ImDbI.MSG_ROLE_* **/
    public int role;
    public Ext ext;
    /**
     * Transient: neither serverTime nor error survives Java serialization, so a deserialized copy
     * reads 0 and false.
     */
    public transient long serverTime;
    private transient boolean error;

    public static class Ext implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 所在课程 **/
        public List<String> cids;

        public boolean isCidsEmpty() {
            return cids == null || cids.isEmpty();
        }
    }

    /**
     * 查询失败时的结果
     */
    public static Rinfo getErrorRinfo() {
        Rinfo ri = new Rinfo();
        ri.error = true;
        return ri;
    }

    public boolean isError() {
        return error;
    }

    public static Rinfo byMsg(ImDb.MsgG g) {
        Rinfo ri = new Rinfo();
        // Copies only id, alias, img and role; ext and serverTime stay unset.
        ri.id = g.id_g;
        ri.alias = g.alias_g;
        ri.img = g.img_g;
        ri.role = g.role_g;
        return ri;
    }

    public ImDb.MsgG toMsg(int type) {
        return toMsg(type, System.currentTimeMillis());
    }

    public ImDb.MsgG toMsg(int type, long time) {
        // Uses time both as the sort time and as the last time argument.
        return new ImDb.MsgG(id, alias, null, img, type, time, 0, role, time);
    }

    /**
     * order 作为排序时间的偏移, 让同一次同步的会话保持服务器给的顺序
     */
    public ImDb.MsgG toMsg(int type, int order, long now) {
        // Example: now = 1000 and orders 0, 1, 2 give sort times 1000, 1001 and 1002, while the
        // last argument stays 1000 for all.
        return new ImDb.MsgG(id, alias, null, img, type, now + order, 0, role, now);
    }

    @Override
    public String toString() {
        return "Rinfo{id='" + id + "', alias='" + alias + "', img='" + img + "', role=" + role + "}";
    }
}
