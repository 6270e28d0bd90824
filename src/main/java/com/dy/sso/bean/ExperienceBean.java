/*
 * Holds one parsed resume answer: the code, and under data the resume, reached through
 * getData().getResume(); msg is kept but has no getter.
 */
package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 读取简历的应答 (recruit usr/api/loadResume): code and the resume.
 */
public class ExperienceBean implements Serializable {

    private int code;
    private String msg;
    /**
     * Stays null when the answer has no data object, so callers check getData() before asking for
     * the resume.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private BeanResume resume;

        public BeanResume getResume() {
            return resume;
        }
    }
}
