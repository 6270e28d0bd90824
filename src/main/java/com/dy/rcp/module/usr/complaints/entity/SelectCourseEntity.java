/*
 * A Serializable pair of a chosen course and a map of teacher users, used to carry a course pick
 * back to the complaint form as an intent extra.
 */
package com.dy.rcp.module.usr.complaints.entity;

import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.sso.bean.NewUserData;

import java.io.Serializable;
import java.util.Map;

public class SelectCourseEntity implements Serializable {

    private CourseContactEntity courseContactEntity;

    /**
     * Keys are the ids listed in the course's teachers. The complaint form looks teachers up here,
     * so an id with no entry is left out of the teacher choice.
     */
    private Map<String, NewUserData.Data.Usr> teacherUsr;

    public SelectCourseEntity(CourseContactEntity courseContactEntity, Map<String, NewUserData.Data.Usr> teacherUsr) {
        this.courseContactEntity = courseContactEntity;
        this.teacherUsr = teacherUsr;
    }

    public CourseContactEntity getCourseContactEntity() {
        return courseContactEntity;
    }

    public void setCourseContactEntity(CourseContactEntity courseContactEntity) {
        this.courseContactEntity = courseContactEntity;
    }

    public Map<String, NewUserData.Data.Usr> getTeacherUsr() {
        return teacherUsr;
    }

    public void setTeacherUsr(Map<String, NewUserData.Data.Usr> teacherUsr) {
        this.teacherUsr = teacherUsr;
    }
}
