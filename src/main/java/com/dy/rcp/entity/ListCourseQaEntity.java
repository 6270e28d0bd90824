package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.QaEntity;
import java.util.List;

/**
 * Reply of a page of a course's questions (data.favs).
 */
public class ListCourseQaEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<QaEntity> favs;

        public List<QaEntity> getFavs() {
            return favs;
        }
    }
}
