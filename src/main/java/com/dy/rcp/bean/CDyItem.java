package com.dy.rcp.bean;

import java.io.Serializable;

/**
 * A question of the old course index (ask tab) with its likes (up) and reply floors.
 */
public class CDyItem implements Serializable {
    private int tid;
    private String uname;
    private String time;
    private String name;
    private String tag;
    private String msg;
    private int floorsCount;
    private int up;
    private boolean isUp;
    private Attrs attrs;

    public int getTid() {
        return tid;
    }

    public String getUname() {
        return uname;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    public int getFloorsCount() {
        return floorsCount;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public boolean getIsUp() {
        return isUp;
    }

    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public static class Attrs implements Serializable {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
