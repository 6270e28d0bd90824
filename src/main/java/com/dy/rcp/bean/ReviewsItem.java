package com.dy.rcp.bean;

import java.util.List;

/**
 * A review paper of a course: its time windows ("start,end" in milliseconds) and the user's
 * record of it.
 */
public class ReviewsItem {
    private List<String> timeGroup;
    private Extra extra;

    public List<String> getTimeGroup() {
        return timeGroup;
    }

    public Extra getExtra() {
        return extra;
    }

    public static class Extra {
        private QBTestItem record;

        public QBTestItem getRecord() {
            return record;
        }
    }
}
