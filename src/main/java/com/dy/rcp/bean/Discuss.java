package com.dy.rcp.bean;

/**
 * One post of a course's old trend list: its text, author, time, reply floors and likes (isUp:
 * liked by the user, up: number of likes).
 */
public class Discuss {
    private String time;
    private String msg;
    private String name;
    private int floorsCount;
    private int up;
    private boolean isUp;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFloorsCount() {
        return floorsCount;
    }

    public void setFloorsCount(int floorsCount) {
        this.floorsCount = floorsCount;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public boolean isIsUp() {
        return isUp;
    }

    public void setUp(boolean isUp) {
        this.isUp = isUp;
    }
}
