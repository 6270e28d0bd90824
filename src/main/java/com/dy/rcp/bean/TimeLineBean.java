package com.dy.rcp.bean;

import java.util.ArrayList;

/**
 * Reply of a course's learning time line.
 */
public class TimeLineBean {
    private ArrayList<TimeLine> list;

    public ArrayList<TimeLine> getList() {
        return list;
    }

    /**
     * One step of the time line: what was learned and when.
     */
    public static class TimeLine {
        private String title;
        private long time;

        public String getTitle() {
            return title;
        }

        public long getTime() {
            return time;
        }
    }
}
