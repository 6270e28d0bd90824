/*
 * Represents a user in contacts, group member lists and search results. Server data supplies id,
 * name, avatar and attrs, while friendship, fromCourse and teacher are set afterwards by the
 * static helpers or setters. Both interface keys return id, so selection and splitting work by id.
 * The static helpers either take an AddressList to label or pick users, or scan a group's members
 * for the teacher role.
 */
package com.dy.imsa.bean;

import android.text.TextUtils;

import com.dy.imsa.bean.relationship.FriendshipBean;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IMChoiceModeFragment;
import com.dy.imsa.util.CommonUtil;
import com.dy.sso.bean.Attrs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户(通讯录、群成员、搜索结果中的一项). JSON: {"id","name","avatar","attrs"};
 * friendship、teacher、fromCourse 等由客户端标记.
 */
public class User implements Serializable, IMChoiceModeFragment.SingleKey, CommonUtil.ToSplit {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String avatar;
    private Attrs attrs;
    /** 与我的关系, 见 FriendshipBean.TYPE_* **/
    private String friendship;
    /** 所在课程 **/
    private String fromCourse;
    private boolean teacher;
    /**
     * Transient UI-only state: Java serialization drops these, and the copy constructor does not
     * copy them.
     */
    private transient boolean prepareDelete;
    private transient Object tag;

    public User() {
    }

    public User(User u) {
        // Shallow copy: attrs is shared with the source, so changing one copy's attrs affects the
        // other.
        this.id = u.id;
        this.name = u.name;
        this.avatar = u.avatar;
        this.attrs = u.attrs;
        this.friendship = u.friendship;
        this.fromCourse = u.fromCourse;
        this.teacher = u.teacher;
    }

    @Override
    public String toSplit() {
        return id;
    }

    @Override
    public String getSingleKey() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public String getFriendship() {
        return friendship;
    }

    public void setFriendship(String friendship) {
        this.friendship = friendship;
    }

    public boolean isFriend() {
        return FriendshipBean.isFriendStr(friendship);
    }

    public String getFromCourse() {
        return fromCourse;
    }

    public void setFromCourse(String fromCourse) {
        this.fromCourse = fromCourse;
    }

    public boolean isTeacher() {
        return teacher;
    }

    /**
     * 用户在群中的角色是否为老师
     */
    public static boolean isTeacher(StudyGroup group, String uid) {
        // The first member whose uid matches decides the result; a missing attrs or role link
        // means not a teacher.
        if (group == null || group.getUs() == null || uid == null) {
            return false;
        }
        for (GroupUser gu : group.getUs()) {
            if (uid.equals(gu.getUid())) {
                return gu.getAttrs() != null && gu.getAttrs().getRole() != null
                        && "teacher".equals(gu.getAttrs().getRole().getCharacter());
            }
        }
        return false;
    }

    public boolean isPrepareDelete() {
        return prepareDelete;
    }

    public void setPrepareDelete(boolean prepareDelete) {
        this.prepareDelete = prepareDelete;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 与该用户的私聊会话
     */
    public ImDb.MsgG toMsgG() {
        long now = System.currentTimeMillis();
        // Uses the constructor without a role argument, unlike group conversions, which pass their
        // role.
        return new ImDb.MsgG(id, name, null, avatar, ImDbI.MSG_T_N, now, ImDbI.MG_S_N);
    }

    public static void markTeachers(List<User> users) {
        // The list must be non-null; each user is changed in place.
        for (User u : users) {
            u.teacher = true;
        }
    }

    public static void markStudents(List<User> users) {
        for (User u : users) {
            u.teacher = false;
        }
    }

    /**
     * 按 relationship 给 usr 中的用户标上关系
     *
     * @return usr
     */
    public static HashMap<String, User> setFriendship2User(AddressList addressList) {
        // Changes the users in the map in place and returns that same map. A user with no entry in
        // relationship gets a null friendship, and addressList itself must be non-null.
        HashMap<String, User> usr = addressList.getUsr();
        Map<String, String> relationship = addressList.getRelationship();
        if (usr != null && relationship != null) {
            for (Map.Entry<String, User> e : usr.entrySet()) {
                if (e.getValue() != null) {
                    e.getValue().setFriendship(relationship.get(e.getKey()));
                }
            }
        }
        return usr;
    }

    /**
     * ids 对应的用户, 按 ids 的顺序, usr 中没有的略过
     */
    public static List<User> getUsers(AddressList addressList, List<String> ids) {
        List<User> users = new ArrayList<>();
        HashMap<String, User> usr = addressList.getUsr();
        if (usr == null || ids == null) {
            return users;
        }
        // Order follows ids; a repeated id adds the same User object twice.
        for (String id : ids) {
            User u = usr.get(id);
            if (u != null) {
                // Fills a missing id from the map key, changing the shared User object stored in
                // the map.
                if (u.id == null) {
                    u.id = id;
                }
                users.add(u);
            }
        }
        return users;
    }

    /**
     * 名字中含有 key 的用户
     */
    public static List<User> searchUser(ArrayList<User> users, String key) {
        List<User> result = new ArrayList<>();
        if (users == null) {
            return result;
        }
        for (User u : users) {
            // An empty key returns every user; otherwise the match is a case-sensitive substring
            // test, and users with a null name are left out.
            if (TextUtils.isEmpty(key) || (u.name != null && u.name.contains(key))) {
                result.add(u);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "User{id='" + id + "', name='" + name + "'}";
    }
}
