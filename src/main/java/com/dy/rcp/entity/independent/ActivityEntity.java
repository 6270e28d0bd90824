package com.dy.rcp.entity.independent;

/**
 * An activity (a run) of a course: title, end time and study duration in milliseconds.
 */
public class ActivityEntity {
    private String title;
    private long endTime;
    private long duration;

    public String getTitle() {
        return title;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }
}
