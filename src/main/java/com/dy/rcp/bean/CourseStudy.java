/*
 * Getters a course entry supplies so that CourseStudyImpl.startCourseContent can choose and open
 * its screen.
 */
package com.dy.rcp.bean;

import java.util.List;

public interface CourseStudy{
     public String getDetailUrl();
     public List<String> getSource();
     public String getId();
     public String getTitle();
     public String getUid();
     public String getAid();
}
