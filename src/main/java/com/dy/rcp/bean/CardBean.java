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
        private HashMap<String, Object> scope;
        private List<Group> group;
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

            public static class RootEntity implements Serializable {
                private String _id;
                private String content;
                private String ownerId;
                private String ownerType;
                private long createTime;
                private long lastModifyTime;
                private boolean isLiked;
                private List<String> likeUsr;
                private FilesEntity files;
                private CountEntity count;

                public String get_id() {
                    return _id;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getOwnerId() {
                    return ownerId;
                }

                public void setOwnerId(String ownerId) {
                    this.ownerId = ownerId;
                }

                public String getOwnerType() {
                    return ownerType;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public boolean isIsLiked() {
                    return isLiked;
                }

                public void setIsLiked(boolean isLiked) {
                    this.isLiked = isLiked;
                }

                public List<String> getLikeUsr() {
                    return likeUsr;
                }

                public void setLikeUsr(List<String> likeUsr) {
                    this.likeUsr = likeUsr;
                }

                public FilesEntity getFiles() {
                    return files;
                }

                public void setFiles(FilesEntity files) {
                    this.files = files;
                }

                public CountEntity getCount() {
                    return count;
                }

                public void setCount(CountEntity count) {
                    this.count = count;
                }

                public static class FilesEntity implements Serializable {
                    private List<String> IMG;

                    public List<String> getIMG() {
                        return IMG;
                    }

                    public void setIMG(List<String> IMG) {
                        this.IMG = IMG;
                    }
                }

                public static class CountEntity implements Serializable {
                    private int likeCount;
                    private int commentCount;
                    private int replyCount;

                    public int getLikeCount() {
                        return likeCount;
                    }

                    public void setLikeCount(int likeCount) {
                        this.likeCount = likeCount;
                    }

                    public int getCommentCount() {
                        return commentCount;
                    }

                    public void setCommentCount(int commentCount) {
                        this.commentCount = commentCount;
                    }

                    public int getReplyCount() {
                        return replyCount;
                    }

                    public void setReplyCount(int replyCount) {
                        this.replyCount = replyCount;
                    }
                }
            }

            public static class ReplysEntity implements Serializable {
                private String _id;
                private String pid;
                private String pOwnerId;
                private String pOwnerType;
                private String ownerId;
                private String ownerType;
                private String content;
                private long createTime;
                private long lastModifyTime;
                private RootEntity.FilesEntity files;

                public String get_id() {
                    return _id;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public String getPid() {
                    return pid;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public String getPOwnerId() {
                    return pOwnerId;
                }

                public void setPOwnerId(String pOwnerId) {
                    this.pOwnerId = pOwnerId;
                }

                public void setPOwnerType(String pOwnerType) {
                    this.pOwnerType = pOwnerType;
                }

                public String getOwnerId() {
                    return ownerId;
                }

                public void setOwnerId(String ownerId) {
                    this.ownerId = ownerId;
                }

                public void setOwnerType(String ownerType) {
                    this.ownerType = ownerType;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public RootEntity.FilesEntity getFiles() {
                    return files;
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

        public void setCircleIsCheck(boolean circleISCheck) {
            this.circleISCheck = circleISCheck;
        }

        public static class GroupAttrs implements Serializable {
            private Scope scope;

            public Scope getScope() {
                return scope;
            }

            public static class Scope implements Serializable {
                private ArrayList<String> scopeIds;

                public ArrayList<String> getScopeIds() {
                    return scopeIds;
                }
            }
        }
    }

    public static class Usr implements Serializable {
        public String id;
        public Attrs attrs;

        public String getNickName() {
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
