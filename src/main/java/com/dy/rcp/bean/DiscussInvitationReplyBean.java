package com.dy.rcp.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of the replies to the user's posts: each names its post (rootId) and carries the reply
 * itself (details); parent holds the state of those posts.
 */
public class DiscussInvitationReplyBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        public List<DiscussEntity> discuss;
        public HashMap<String, CardBean.Usr> usr;
        public HashMap<String, ParentEntity.Parent> parent;
        public HashMap<String, ScopeEntity.S1Entity> scope;
        public long serverTime;

        public List<DiscussEntity> getDiscuss() {
            return discuss;
        }

        public static class DiscussEntity {
            private String rootId;
            private CardBean.DataEntity.DiscussEntity.ReplysEntity details;

            public String getRootId() {
                return rootId;
            }

            public CardBean.DataEntity.DiscussEntity.ReplysEntity getDetails() {
                return details;
            }
        }

        public static class ParentEntity {
            /**
             * State of a post: FREEZE, DELETED or normal.
             */
            public static class Parent {
                private String status;

                public String getStatus() {
                    return status;
                }
            }
        }

        public static class ScopeEntity {
            public static class S1Entity {
            }
        }
    }
}
