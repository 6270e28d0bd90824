package com.dy.imsa.bean;

import com.dy.sdk.utils.CommonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson-mapped address-book payload holding per-category totals, a user map, several lists of
 * groups, a friend list and teacher ids. The totals are stored separately from the lists, and
 * nothing here keeps them consistent with the list sizes. isEmpty and getFriendIds are the only
 * members that compute anything; every other member reads or replaces a stored field. Getters hand
 * back the stored collections themselves, so a caller's edits to a returned list or map change
 * this object.
 */
public class AddressList {
    private String oid;
    /**
     * Server-supplied counts, not derived from the list fields below.
     */
    private int class_total;
    private int ask_total;
    private int chat_total;
    private int friend_total;
    private int group_total;
    private int teacher_total;

    /**
     * Maps string keys to string values exactly as received.
     */
    private Map<String, String> relationship;
    /**
     * User objects keyed by a string key; setUsr stores the given map without copying it.
     */
    private HashMap<String, User> usr;
    private List<StudyGroup> ask;
    private List<StudyGroup> chat;
    private List<GroupUser> friend;
    private List<StudyGroup> group;
    private List<String> teacherIds;
    private StudyGroup groupUser;
    /**
     * Kept separate from group, and isEmpty does not consult it.
     */
    private List<StudyGroup> mix_group;
    /**
     * The JSON key "class" is a Java keyword, so it is mapped onto classGroup by name.
     */
    @SerializedName("class")
    private List<StudyGroup> classGroup;

    /**
     * The result depends only on ask, chat and group, each checked with CommonUtil.isEmpty. The
     * friend, class and mix_group lists are not consulted, so a list containing only friends
     * counts as empty.
     */
    public boolean isEmpty(boolean isTeacher) {
        return (CommonUtil.isEmpty(ask) && CommonUtil.isEmpty(chat) && CommonUtil.isEmpty(group));
    }

    /**
     * Copies each friend's uid in list order, keeping duplicates and null uids; a null friend list
     * throws NullPointerException in the loop.
     */
    public List<String> getFriendIds() {
        List<String> t = new ArrayList<>();
        for (GroupUser f : friend) {
            t.add(f.getUid());
        }
        return t;
    }


    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }


    public void setClass_total(int class_total) {
        this.class_total = class_total;
    }

    public int getClass_total() {
        return class_total;
    }

    public void setClassGroup(List<StudyGroup> classGroup) {
        this.classGroup = classGroup;
    }

    public List<StudyGroup> getClassGroup() {
        return classGroup;
    }

    public int getAsk_total() {
        return ask_total;
    }

    public void setAsk_total(int ask_total) {
        this.ask_total = ask_total;
    }

    public int getChat_total() {
        return chat_total;
    }

    public void setChat_total(int chat_total) {
        this.chat_total = chat_total;
    }

    /**
     * Returns the stored list itself, so getFriendIds sees any later changes made through it.
     */
    public List<GroupUser> getFriend() {
        return friend;
    }

    public void setFriend(List<GroupUser> friend) {
        this.friend = friend;
    }

    public int getGroup_total() {
        return group_total;
    }

    public void setGroup_total(int group_total) {
        this.group_total = group_total;
    }

    public int getFriend_total() {
        return friend_total;
    }

    public void setFriend_total(int friend_total) {
        this.friend_total = friend_total;
    }

    public int getTeacher_total() {
        return teacher_total;
    }

    public void setTeacher_total(int teacher_total) {
        this.teacher_total = teacher_total;
    }

    public HashMap<String, User> getUsr() {
        return usr;
    }

    public void setUsr(HashMap<String, User> usr) {
        this.usr = usr;
    }

    public List<StudyGroup> getAsk() {
        return ask;
    }

    public void setAsk(List<StudyGroup> ask) {
        this.ask = ask;
    }

    public List<StudyGroup> getChat() {
        return chat;
    }

    public void setChat(List<StudyGroup> chat) {
        this.chat = chat;
    }

    public List<StudyGroup> getGroup() {
        return group;
    }

    public void setGroup(List<StudyGroup> group) {
        this.group = group;
    }

    public List<String> getTeacherIds() {
        return teacherIds;
    }

    public void setTeacherIds(List<String> teacherIds) {
        this.teacherIds = teacherIds;
    }

    public List<StudyGroup> getMix_group() {
        return mix_group;
    }

    public void setMix_group(List<StudyGroup> mix_group) {
        this.mix_group = mix_group;
    }

    public StudyGroup getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(StudyGroup groupUser) {
        this.groupUser = groupUser;
    }

    public Map<String, String> getRelationship() {
        return relationship;
    }

    public void setRelationship(Map<String, String> relationship) {
        this.relationship = relationship;
    }
}
