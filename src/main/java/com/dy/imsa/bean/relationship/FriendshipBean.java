/*
 * Wraps a relationship lookup result as two maps keyed by uid: one maps to a relationship type
 * string, the other to user data. Each accessor tolerates a missing map or uid by returning null
 * or false.
 */
package com.dy.imsa.bean.relationship;

import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;

import java.util.Map;

public class FriendshipBean {

    public static final String TYPE_FRIEND = "NORMAL";
    public static final String TYPE_UNKNOWN = "UNKNOWN";

    /**
     * uid -> 关系类型
     */
    private Map<String, String> relationship;
    /**
     * uid -> 用户信息
     */
    private Map<String, NewUserData.Data.Usr> usr;

    public Map<String, String> getRelationship() {
        return relationship;
    }

    public void setRelationship(Map<String, String> relationship) {
        this.relationship = relationship;
    }

    public Map<String, NewUserData.Data.Usr> getUsr() {
        return usr;
    }

    public void setUsr(Map<String, NewUserData.Data.Usr> usr) {
        this.usr = usr;
    }

    public String getFriendship(String uid) {
        if (relationship != null && relationship.get(uid) != null) {
            return relationship.get(uid);
        }
        return null;
    }

    /**
     * True only when the uid maps exactly to TYPE_FRIEND. TYPE_UNKNOWN, any other value or a
     * missing entry give false.
     */
    public boolean isFriend(String uid) {
        return relationship != null && relationship.get(uid) != null && TYPE_FRIEND.equals(relationship.get(uid));
    }

    public static boolean isFriendStr(String friendShip) {
        return TYPE_FRIEND.equals(friendShip);
    }

    public NewUserData.Data.Usr getUsrBean(String uid) {
        return usr != null ? usr.get(uid) : null;
    }

    /**
     * Null when the user map is absent or has no entry for fromUid, otherwise that user's
     * attributes.
     */
    public Attrs getAttrs(String fromUid) {
        return getUsr() != null && getUsrBean(fromUid) != null ? getUsrBean(fromUid).getAttrs() : null;
    }
}
