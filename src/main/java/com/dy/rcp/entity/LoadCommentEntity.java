/*
 * Holds one page of a company's evaluations. total counts all pages, while apps holds only this
 * page. Each evaluation's position and author are found by looking up ids in recruit and
 * resumeInfo. Both maps are keyed by string, and an absent key gives null.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.CommentEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import java.util.List;
import java.util.Map;

/**
 * Reply of the evaluations of a company: the evaluations, the positions they are about (recruit)
 * and the resumes of their authors (resumeInfo), by id.
 */
public class LoadCommentEntity {
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * This can be larger than apps.size() when the reply is one page of several; for example,
         * total can be 25 while apps holds 10.
         */
        private int total;
        private List<CommentEntity> apps;
        private Map<String, CommentRecruitInfoEntity> recruit;
        private Map<String, ResumeInfo> resumeInfo;

        public int getTotal() {
            return total;
        }

        public List<CommentEntity> getApps() {
            return apps;
        }

        public Map<String, CommentRecruitInfoEntity> getRecruit() {
            return recruit;
        }

        public Map<String, ResumeInfo> getResumeInfo() {
            return resumeInfo;
        }

        public static class CommentRecruitInfoEntity {
            private String title;

            public String getTitle() {
                return title;
            }
        }

        public static class ResumeInfo {
            private ResumeInfoEntity.OwnerInfo ownerInfo;

            public ResumeInfoEntity.OwnerInfo getOwnerInfo() {
                return ownerInfo;
            }
        }
    }
}
