/*
 * Parsed reply of the circle's post list, also used to carry posts made on this device, since
 * DiscussEntity can mark a failed send. Posts and replies reuse the SDK's RootEntity and
 * ReplysEntity through empty or lightly extended subclasses, so the circle code keeps its own type
 * names. Every nested type implements Serializable, so the whole reply can go through Java
 * serialization. Authors come from the usr map by string key, and Usr.getNickName copes with a
 * user whose attrs or basic is missing.
 */
package com.dy.rcp.bean;

import com.dy.rcp.activity.DiscussSendActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reply of the learning circle's post list:
 * {"code":0,"msg":"","data":{"discuss":[...],"usr":{uid:user},"scope":{...},"group":[...],"unRead":{"total":n},"serverTime":ms}}.
 */
public class CardBean implements Serializable {
    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity implements Serializable {
        private List<DiscussEntity> discuss;
        private HashMap<String, Usr> usr;
        /**
         * Values are untyped Objects, so a caller must cast each one to the type it expects.
         */
        private HashMap<String, Object> scope;
        private List<Group> group;
        /**
         * Stays null when not set, so check it before calling getTotal.
         */
        private UnReadEntity unRead;
        private long serverTime;

        public List<DiscussEntity> getDiscuss() {
            return discuss;
        }

        public void setDiscuss(List<DiscussEntity> discuss) {
            this.discuss = discuss;
        }

        public HashMap<String, Usr> getUsr() {
            return usr;
        }

        public HashMap<String, Object> getScope() {
            return scope;
        }

        public List<Group> getGroup() {
            return group;
        }

        public UnReadEntity getUnRead() {
            return unRead;
        }

        public long getServerTime() {
            return serverTime;
        }

        /**
         * Posts and replies of the circle the user has not read yet.
         */
        public static class UnReadEntity implements Serializable {
            private int total;

            public int getTotal() {
                return total;
            }
        }

        /**
         * A post (root) with its replies; sendError and userEntity mark a post of this device
         * whose sending failed, so it can be sent again.
         */
        public static class DiscussEntity implements Serializable {
            private String _id;
            private RootEntity root;
            private List<ReplysEntity> replys;
            private List<String> scopes;
            private boolean sendError;
            /**
             * Both this and sendError start as null and false. setSendError and setUserEntity are
             * how a post of this device is marked, and getUserEntity gives back what is needed to
             * send it again.
             */
            private DiscussSendActivity.UserEntity userEntity;

            public String get_id() {
                return _id;
            }

            public RootEntity getRoot() {
                return root;
            }

            public void setRoot(RootEntity root) {
                this.root = root;
            }

            public List<ReplysEntity> getReplys() {
                return replys;
            }

            public void setReplys(List<ReplysEntity> replys) {
                this.replys = replys;
            }

            public List<String> getScopes() {
                return scopes;
            }

            public boolean getSendError() {
                return sendError;
            }

            public void setSendError(boolean sendError) {
                this.sendError = sendError;
            }

            public DiscussSendActivity.UserEntity getUserEntity() {
                return userEntity;
            }

            public void setUserEntity(DiscussSendActivity.UserEntity userEntity) {
                this.userEntity = userEntity;
            }

            /**
             * The post itself, with its FilesEntity and CountEntity, as the discussion server's
             * reply to a post holds it.
             */
            public static class RootEntity extends com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.RootEntity {
            }

            /**
             * A reply, as the reply to a post holds it, with the owner types and modify time of
             * the circle's list.
             */
            public static class ReplysEntity extends com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.ReplysEntity {
                /**
                 * Adds three fields of the circle list to the SDK's reply and keeps the parent's
                 * fields unchanged.
                 */
                private String pOwnerType;
                private String ownerType;
                private long lastModifyTime;

                public void setPOwnerType(String pOwnerType) {
                    this.pOwnerType = pOwnerType;
                }

                public void setOwnerType(String ownerType) {
                    this.ownerType = ownerType;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }
            }
        }
    }

    /**
     * A class (or study group) the user posts to; isCheck and circleISCheck hold its selection on
     * the send and circle screens.
     */
    public static class Group implements Serializable {
        private String _id;
        private String name;
        private GroupAttrs attrs;
        /**
         * Two separate flags, so picking a group on the send screen does not change the circle
         * screen's choice, and the other way round.
         */
        private boolean isCheck;
        private boolean circleISCheck;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public GroupAttrs getAttrs() {
            return attrs;
        }

        public boolean getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public boolean getCircleISCheck() {
            return circleISCheck;
        }

        /**
         * The setter's name is setCircleIsCheck while the getter's is getCircleISCheck; use the
         * names exactly as they are.
         */
        public void setCircleIsCheck(boolean circleISCheck) {
            this.circleISCheck = circleISCheck;
        }

        public static class GroupAttrs implements Serializable {
            private Scope scope;

            public Scope getScope() {
                return scope;
            }

            public static class Scope implements Serializable {
                /**
                 * Reached as getAttrs().getScope().getScopeIds(). Any of attrs, scope or scopeIds
                 * may be null when not set.
                 */
                private ArrayList<String> scopeIds;

                public ArrayList<String> getScopeIds() {
                    return scopeIds;
                }
            }
        }
    }

    /**
     * Public fields; AppraiseBean and ComplainsListBean also use this as their user type.
     */
    public static class Usr implements Serializable {
        public String id;
        public Attrs attrs;

        public String getNickName() {
            // Returns null instead of throwing when attrs or basic is null. For example, a Usr
            // with attrs null gives null. A caller must still check the Usr itself for null.
            return attrs == null || attrs.basic == null ? null : attrs.basic.nickName;
        }
        public static class Attrs implements Serializable {
            public Basic basic;
        }

        public static class Basic implements Serializable {
            public String nickName;
            public String avatar;
        }
    }
}
