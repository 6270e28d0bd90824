package com.dy.rcp.bean;

/**
 * A course of the old search list: courseType "10" is a course, else a question bank.
 */
public class Course {
    private int id;
    private String courseType;
    private String imgs;
    private String name;
    private String userName;
    private float score;
    private int joinCnt;
    private float totalPrice;

    public String getImgs() {
        return imgs;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public float getScore() {
        return score;
    }

    public int getJoinCnt() {
        return joinCnt;
    }

    public float getTotalPrice() {
        return totalPrice;
    }
}
