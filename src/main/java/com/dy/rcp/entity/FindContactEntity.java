package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.sso.bean.NewUserData;
import java.util.List;
import java.util.Map;

/**
 * Reply of the user's courses with their teachers (data.contact) and those users by uid.
 */
public class FindContactEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseContactEntity> contact;
        private Map<String, NewUserData.Data.Usr> usr;

        public List<CourseContactEntity> getContact() {
            return contact;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }
    }
}
