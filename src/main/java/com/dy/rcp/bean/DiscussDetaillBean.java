/*
 * Models the reply of one post thread: DataEntity holds the thread (DiscussEntity), the users it
 * names by key, and the server time. The root and the replies reuse the circle's CardBean types. A
 * reply adds only its comments, and each comment takes a plain reply's fields, so comments carry
 * no comments of their own.
 */
package com.dy.rcp.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of one post with its replies and their comments; the post and replies have the fields of
 * the circle's (CardBean).
 */
public class DiscussDetaillBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private DiscussEntity discuss;
        private HashMap<String, CardBean.Usr> usr;
        private long serverTime;

        public DiscussEntity getDiscuss() {
            return discuss;
        }

        public HashMap<String, CardBean.Usr> getUsr() {
            return usr;
        }

        public long getServerTime() {
            return serverTime;
        }

        public static class DiscussEntity {
            private RootEntity root;
            private List<ReplysEntity> replys;

            public RootEntity getRoot() {
                return root;
            }

            public List<ReplysEntity> getReplys() {
                return replys;
            }

            /**
             * This empty subclass gives the root exactly CardBean's root fields under a name local
             * to DiscussEntity.
             */
            public static class RootEntity extends CardBean.DataEntity.DiscussEntity.RootEntity {
            }

            public static class ReplysEntity extends CardBean.DataEntity.DiscussEntity.ReplysEntity {
                private List<CommentsEntity> comments;

                public List<CommentsEntity> getComments() {
                    return comments;
                }

                /**
                 * This class extends CardBean's ReplysEntity rather than the enclosing
                 * ReplysEntity, which is what stops comments from nesting further.
                 */
                public static class CommentsEntity extends CardBean.DataEntity.DiscussEntity.ReplysEntity {
                }
            }
        }
    }
}
