/*
 * Wraps the user's resume as data.resume; either level is null when the reply omits it, so check
 * both before use.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ResumeInfoEntity;

/**
 * Reply of the user's resume.
 */
public class LoadResumeEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ResumeInfoEntity resume;

        public ResumeInfoEntity getResume() {
            return resume;
        }
    }
}
