/*
 * Course live-stream event carried in an IM message: get parses the message content bytes with
 * Gson, and eventType holds one of the TYPE_ constants. The predicate methods group these types:
 * create, coming and live count as startable and handleable, create and coming count as coming,
 * and disable counts as forbidden. getShortTVName abbreviates long subject names and caches the
 * result. As an ImDb.MsgDesc it reports description as its text, an empty title and avatar id 0.
 */
package com.dy.imsa.bean;

import android.content.Context;

import com.dy.imsa.db.ImDb;
import com.aldeza.util.GsonUtil;

import java.io.Serializable;

import org.cny.jwf.im.Msg;

/**
 * <b>description</b>： 课程类电视流
 */
public class CourseTV implements Serializable, ImDb.MsgDesc {


    /**直播流类型，创建*/
    public static final int TYPE_CREATE = 1;
    /**直播流类型，开始，表示即将开始*/
    public static final int TYPE_COMING = 2;
    /**直播流类型，开始，表示直播中*/
    public static final int TYPE_LIVE = 3;
    /**直播流类型，停止*/
    public static final int TYPE_STOP = 4;
    /**直播流类型，课程结束*/
    public static final int TYPE_FINISHED = 5;
    /**直播流类型，禁用*/
    public static final int TYPE_DISABLE = 6;
    /**直播流类型，删除*/
    public static final int TYPE_DELETE = 7;

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7716581188626715997L;
    private String courseName;
    private String description;
    /**
     * A value of 0, the default when the field is absent, matches none of the predicates below.
     */
    private int eventType;
    private String formatTime;
    private String ID;
    private long nowTime;
    private String ownerID;
    /**
     * Cached by getShortTVName; a value present in the parsed payload is returned unchanged.
     */
    private String shortTVName;
    private long startTime;
    private long stopTime;
    private String subjectName;
    private String userName;

    /**
     * Decodes msg.c with the platform default charset. When parsing yields null, an empty CourseTV
     * with eventType 0 is returned, so this method never returns null.
     */
    public static ImDb.MsgDesc get(Msg msg) {
        CourseTV courseTV = GsonUtil.fromJson(new String(msg.c), CourseTV.class);
        if (courseTV == null) {
            courseTV = new CourseTV();
        }
        return courseTV;
    }

    /**
     * True for types 1, 2 and 3.
     */
    public boolean isStartTVType() {
        return (eventType == CourseTV.TYPE_CREATE || eventType == CourseTV.TYPE_COMING || eventType == CourseTV.TYPE_LIVE);
    }

    public boolean isForbiddenTVType() { return (eventType == CourseTV.TYPE_DISABLE);}

    /**
     * Excludes TYPE_LIVE, so a stream that is already live is not "coming".
     */
    public boolean isComingTVType() { return (eventType == CourseTV.TYPE_CREATE || eventType == CourseTV.TYPE_COMING);}

    /**
     * 是否可处理的电视流
     */
    public boolean isHandleTVType() {
        // Accepts the same three types as isStartTVType.
        return (eventType == CourseTV.TYPE_CREATE || eventType == CourseTV.TYPE_COMING || eventType == CourseTV.TYPE_LIVE);
    }

    /**
     * Names longer than 15 characters become the first 13 characters, then "...", then the last 2.
     * A 20-character name "ABCDEFGHIJKLMNOPQRST" gives "ABCDEFGHIJKLM...ST", 18 characters, while
     * a 15-character name is kept whole. The cache is not cleared by setSubjectName, and a null
     * subject leaves it null, so the name is recomputed on every call.
     */
    public String getShortTVName() {
        if (shortTVName == null) {
            if (subjectName != null && subjectName.length() > 15) {
                shortTVName = subjectName.substring(0, 13);
                shortTVName += "...";
                shortTVName += subjectName.substring(subjectName.length() - 2, subjectName.length());
            } else {
                shortTVName = subjectName;
            }
        }
        return shortTVName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    @Override
    public String getDesc(Context ctx) {
        // The context is not used; the raw description is returned.
        return description;
    }

    @Override
    public String getDescTitle() {
        return "";
    }

    @Override
    public int getAvatarResId() {
        // Returns 0, which Android never assigns as a resource id.
        return 0;
    }

    @Override
    public String toString() {
        // shortTVName is left out of this output.
        return "CourseTV{" +
                "id='" + ID + '\'' +
                ", ownerID='" + ownerID + '\'' +
                ", userName='" + userName + '\'' +
                ", courseName='" + courseName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", nowTime=" + nowTime +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", description='" + description + '\'' +
                ", eventType=" + eventType +
                ", formatTime='" + formatTime + '\'' +
                '}';
    }
}
