/*
 * Serializable holder for one discussion entry, with ids, message text, vote counts, vote flags,
 * receiver details and an untyped attrs value. It has no logic beyond its accessors and a toString
 * that lists most fields.
 */
package com.dy.rcp.bean;

import java.io.Serializable;

public class DiscussDetail implements Serializable{
    /**
     * Serial ID fixed at 1L; changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;

    private String topic_name;
    private String pre_commment_name;
    private int topicId;
    private String uid;
    private String msg;
    private String time;
    private int accepted;
    private String status;
    private int up;
    private int down;
    /**
     * Declared as Object, so Java serialization succeeds only if the value stored here is itself
     * Serializable.
     */
    private Object attrs;
    private String ADD1;
    private boolean isUp;
    private boolean isDown;
    private int tid;
    private int floorNo;
    private int pid;
    private String recieverName;
    private String uName;
    private int recieverId;

    @Override
    public String toString() {
        // Null String fields print as "null"; isUp and isDown are left out, so two objects that
        // differ only in those flags print the same.
        return "DiscussDetail [tid=" + tid + ", topicId=" + topicId + ", pid=" + pid
                + ", msg=" + msg + ", up=" + up + ", down=" + down + ", uid=" + uid + ", uName="
                + uName + ", recieverId=" + recieverId + ", recieverName=" + recieverName
                + ", floorNo=" + floorNo + ", accepted=" + accepted + ", time=" + time
                + ", status=" + status + ", ADD1=" + ADD1 + ", topic_name=" + topic_name
                + ", pre_commment_name=" + pre_commment_name + ", attrs=" + attrs + "]";
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The accessor pair for uName is setuName and getuName, with a lower-case u after set and get.
     */
    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    /**
     * Returns the isUp flag, while getUp returns the int count; the two are stored separately and
     * never synced.
     */
    public boolean isUp() {

        return isUp;
    }

    /**
     * Overloads setUp(int): a boolean argument sets the isUp flag and an int sets the up count,
     * and the compiler picks by argument type, so setUp(1) and setUp(true) change different
     * fields.
     */
    public void setUp(boolean up) {

        isUp = up;
    }

    public boolean isDown() {

        return isDown;
    }

    /**
     * Same overload pattern as setUp: setDown(boolean) sets isDown, while setDown(int) sets the
     * down count.
     */
    public void setDown(boolean down) {

        isDown = down;
    }

    public int getTid() {
        return tid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setRecieverId(int recieverId) {
        this.recieverId = recieverId;
    }

    public void setRecieverName(String recieverName) {
        this.recieverName = recieverName;
    }

    public void setFloorNo(int floorNo) {
        this.floorNo = floorNo;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }


    public void setPre_commment_name(String pre_commment_name) {
        this.pre_commment_name = pre_commment_name;
    }

    public void setAttrs(Object attrs) {
        this.attrs = attrs;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getPid() {
        return pid;
    }

    public String getMsg() {
        return msg;
    }

    public int getUp() {
        return up;
    }

    public int getDown() {
        return down;
    }

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public int getRecieverId() {
        return recieverId;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public int getAccepted() {
        return accepted;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getADD1() {
        return ADD1;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPre_commment_name() {
        return pre_commment_name;
    }

    public Object getAttrs() {
        return attrs;
    }

}
