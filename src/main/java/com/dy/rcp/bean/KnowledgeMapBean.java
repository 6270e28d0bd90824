package com.dy.rcp.bean;

import java.util.List;

/**
 * Reply of a course's knowledge map: its knowledge points (data/arts), each with the points under
 * it.
 */
public class KnowledgeMapBean {
    private int code;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Art> arts;

        public List<Art> getArts() {
            return arts;
        }
    }

    public static class Art {
        private String _id;
        private String title;
        private List<Art> children;

        public String getTitle() {
            return title;
        }

        public List<Art> getChildren() {
            return children;
        }
    }
}
