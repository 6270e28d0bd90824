/*
 * Reply for a complaints list. It holds a code plus InfoData, which pairs a list of
 * ComplaintsInfoEntity with an Info block of string-keyed lookup maps for activities, courses and
 * users. Both nested classes are static, so each can be built on its own.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.ComplaintsInfoEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.sso.bean.NewUserData;

import java.util.List;
import java.util.Map;

public class ListInfoEntity {

    private int code;
    private InfoData data;

    public void setData(InfoData data) {
        this.data = data;
    }

    public InfoData getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * A second level of "data": the outer data field holds this object, and its own data field
     * holds the list, so a read goes getData().getData().
     */
    public static class InfoData{
        private List<ComplaintsInfoEntity> data;
        private Info info;

        public List<ComplaintsInfoEntity> getData() {
            return data;
        }

        public void setData(List<ComplaintsInfoEntity> data) {
            this.data = data;
        }

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }
    }

    public static class Info{
        private Map<String, ActivityEntity> activity;
        private Map<String, CourseEntity> course;
        private Map<String, NewUserData.Data.Usr> user;

        /**
         * Info holds a field of its own type, so the structure can nest to any depth. getInfo
         * returns null unless setInfo was called, and that null ends the chain.
         */
        private Info info;

        public void setInfo(Info info) {
            this.info = info;
        }

        public Info getInfo() {
            return info;
        }

        public Map<String, ActivityEntity> getActivity() {
            return activity;
        }

        public void setActivity(Map<String, ActivityEntity> activity) {
            this.activity = activity;
        }

        public Map<String, CourseEntity> getCourse() {
            return course;
        }

        public void setCourse(Map<String, CourseEntity> course) {
            this.course = course;
        }

        public Map<String, NewUserData.Data.Usr> getUser() {
            return user;
        }

        public void setUser(Map<String, NewUserData.Data.Usr> user) {
            this.user = user;
        }
    }

}
