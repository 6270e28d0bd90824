package com.dy.rcp.bean;

import android.content.Context;
import com.dy.rcp.activity.CourseLiveActivity;
import java.util.List;

/**
 * Course live streams (TV) of the course screens.
 */
public class CourseTV {
    /**
     * Opens the live stream an IM course TV notice announces.
     */
    public static void startIMCourseTV(Context context, com.dy.imsa.bean.CourseTV courseTV) {
        if (context == null || courseTV == null) {
            return;
        }
        context.startActivity(CourseLiveActivity.getLiveIntent(context, "", courseTV.getID(), courseTV.getSubjectName()));
    }
    /**
     * A live stream of a course: its subject, speaker, description, duration text and
     * evaluations; over when it has ended.
     */
    public static class CourseTVItem {
        private String _id;
        private String subjectName;
        private String speaker;
        private String duration;
        private String description;
        private int evaluateCount;
        private boolean over;

        public String get_id() {
            return _id;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getSpeaker() {
            return speaker;
        }

        public String getDuration() {
            return duration;
        }

        public String getDescription() {
            return description;
        }

        public int getEvaluateCount() {
            return evaluateCount;
        }

        public boolean isOver() {
            return over;
        }
    }

    /**
     * One page of a course's past live streams.
     */
    public static class CourseTVs {
        private List<CourseTVItem> courseTVItems;

        public List<CourseTVItem> getCourseTVItems() {
            return courseTVItems;
        }
    }
}
