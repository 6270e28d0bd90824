/*
 * Holds one group record together with its friendGrp list of address groups and flattens that list
 * into lists for display. getAllStudyGroup and getAllPerson build mixed lists in which a String
 * title comes before the AddressGroupItem entries it heads, so a reader of the list must check the
 * type of each element. getAllPersonItem gives the same people without titles. Groups are chosen
 * by their gType code, and sections come out in a fixed order whatever their position in
 * friendGrp. Each call reads friendGrp afresh and keeps no cached result.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class StudyGroup {

    private String id;
    private String name;
    private String img;
    private String type;
    private String alias;
    private String role;
    private String uuid;
    private List<AddressGroup> friendGrp;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<AddressGroup> getFriendGrp() {
        return friendGrp;
    }

    public void setFriendGrp(List<AddressGroup> friendGrp) {
        this.friendGrp = friendGrp;
    }

    @Override
    public String toString() {
        return "StudyGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", type='" + type + '\'' +
                ", alias='" + alias + '\'' +
                ", role='" + role + '\'' +
                ", uuid='" + uuid + '\'' +
                ", friendGrp=" + friendGrp +
                '}';
    }

    /**
     * Returns discussion groups and course groups, each preceded by a title, or null if there are none.
     */
    public List<Object> getAllStudyGroup() {
        // The list is created before the early checks, so those paths drop it and return null
        // rather than an empty list.
        List<Object> array = new ArrayList<Object>();

        if (getFriendGrp() == null || getFriendGrp().size() == 0)
            return null;

        AddressGroup target = null;

        // Only the first group with gType "GRP" is used; any later "GRP" groups are ignored.
        for (AddressGroup ag : getFriendGrp()) {
            if ("GRP".equals(ag.getgType())) {
                target = ag;
                break;
            }
        }

        if (target == null || target.getUsers() == null || target.getUsers().size() == 0)
            return null;

        // The flags make each title appear once, just before the first matching item, so a section
        // with no items gets no title.
        boolean hasAddStudyTitle = false;
        boolean hasAddCustomTitle = false;

        // Two separate passes over the same users put all CHAT_GRP items before all COURSE_GRP
        // items, whatever their order, and skip users of any other type. For example, users
        // [COURSE_GRP a, CHAT_GRP b] give ["我的讨论组", b, "课程群组", a].
        for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
            if ("CHAT_GRP".equals(agi.getType())) {
                if (!hasAddCustomTitle) {
                    array.add("我的讨论组");
                    hasAddCustomTitle = true;
                }
                array.add(agi);
            }
        }

        for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
            if ("COURSE_GRP".equals(agi.getType())) {
                if (!hasAddStudyTitle) {
                    array.add("课程群组");
                    hasAddStudyTitle = true;
                }
                array.add(agi);
            }
        }
        // If target has users but none of type CHAT_GRP or COURSE_GRP, the result is null, as in
        // the earlier empty cases.
        if (array == null || array.size() == 0) {
            array = null;
        }
        return array;
    }

    /**
     * Unlike getAllStudyGroup, empty input gives an empty list, not null. Each matching group with
     * users adds its own title, so two T-GRP groups give two "我的老师" headers; null groups and
     * groups without users are skipped.
     */
    public List<Object> getAllPerson(boolean isTeacher) {
        List<Object> array = new ArrayList<Object>();

        if (getFriendGrp() == null || getFriendGrp().size() == 0)
            return array;

        // isTeacher picks the role section: T-GRP ("我的老师") when false, S-GRP ("我的学生") when true,
        // with DEFAULT ("我的好友") last either way. For example, isTeacher false with [S-GRP {s1},
        // T-GRP {t1}, DEFAULT {f1, f2}] gives ["我的老师", t1, "我的好友", f1, f2].
        for (AddressGroup ag : getFriendGrp()) {
            if (!isTeacher && ag != null && "T-GRP".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                array.add("我的老师");
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        for (AddressGroup ag : getFriendGrp()) {
            if (isTeacher && ag != null && "S-GRP".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                array.add("我的学生");
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        for (AddressGroup ag : getFriendGrp()) {
            if (ag != null && "DEFAULT".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                array.add("我的好友");
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        return array;
    }

    /**
     * Uses the same filters and section order as getAllPerson but adds no titles, so this list
     * equals getAllPerson(isTeacher) with its String entries removed. An item found in two
     * matching groups is added twice.
     */
    public List<AddressGroup.AddressGroupItem> getAllPersonItem(boolean isTeacher) {
        List<AddressGroup.AddressGroupItem> array = new ArrayList<AddressGroup.AddressGroupItem>();

        if (getFriendGrp() == null || getFriendGrp().size() == 0)
            return array;

        for (AddressGroup ag : getFriendGrp()) {
            if (!isTeacher && ag != null && "T-GRP".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        for (AddressGroup ag : getFriendGrp()) {
            if (isTeacher && ag != null && "S-GRP".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        for (AddressGroup ag : getFriendGrp()) {
            if (ag != null && "DEFAULT".equals(ag.getgType())
                    && ag.getUsers() != null && ag.getUsers().size() != 0) {
                for (AddressGroup.AddressGroupItem agi : ag.getUsers()) {
                    array.add(agi);
                }
            }
        }

        return array;
    }
}
