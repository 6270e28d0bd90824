/*
 * Holds the parsed reply of a discussion request as a tree of plain value holders. The top level
 * carries code, msg and data, and data holds the discussions, a map of users and the server time.
 * Each discussion has one root post, its replies and its scope strings. Every class implements
 * Serializable with a fixed serialVersionUID, so the whole tree can pass through Java
 * serialization as one object. No class holds logic: callers read the fields through getters and
 * may fill them through setters.
 */
package com.dy.sdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Reply of the discussion server to a post or a reply (usr/api/createDiscuss): the discussions
 * with their root and replies, the users they name, and the server time.
 */
public class CardBean implements Serializable {

    /**
     * Fixed at 1, so a stream written before a field was added still reads back. A field missing
     * from the stream is left at its default (null, 0 or false), and a renamed field loses its
     * value the same way.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here sets a default, so code and msg read as 0 and null until filled.
     */
    private int code;
    private String msg;
    /**
     * Null until set, so callers must check it before walking down to the discussions.
     */
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Payload of the reply. Its fields stay null, null and 0 until filled.
     */
    public static class DataEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * One entry per discussion returned, each pairing a root post with its replies.
         */
        private List<DiscussEntity> discuss;
        /** uid -> user */
        private HashMap<String, Object> usr;
        /**
         * Held as a long, like the createTime fields of the posts, so it can be compared with them
         * directly.
         */
        private long serverTime;

        public List<DiscussEntity> getDiscuss() {
            return discuss;
        }

        public void setDiscuss(List<DiscussEntity> discuss) {
            this.discuss = discuss;
        }

        /**
         * Returns the map itself, so a change a caller makes is seen by every holder of this
         * DataEntity. Values are typed Object, so each user entry must be cast, and for Java
         * serialization every value must itself be Serializable or writing the tree fails with
         * NotSerializableException.
         */
        public HashMap<String, Object> getUsr() {
            return usr;
        }

        public void setUsr(HashMap<String, Object> usr) {
            this.usr = usr;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        /**
         * One discussion: its root post, the replies under it and the scope strings attached to
         * it.
         */
        public static class DiscussEntity implements Serializable {

            private static final long serialVersionUID = 1L;

            private RootEntity root;
            private List<ReplysEntity> replys;
            /**
             * Plain strings; the class neither checks nor removes duplicates.
             */
            private List<String> scopes;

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

            public void setScopes(List<String> scopes) {
                this.scopes = scopes;
            }

            /**
             * The post that opens a discussion, with its owner, times, like state, images and
             * counters.
             */
            public static class RootEntity implements Serializable {

                private static final long serialVersionUID = 1L;

                private String _id;
                private String content;
                private String ownerId;
                private String ownerType;
                private long createTime;
                private long lastModifyTime;
                /**
                 * Stored independently of likeUsr. Nothing in the class keeps the two in step, so
                 * a caller changing one must update the other itself.
                 */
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

                public void setOwnerType(String ownerType) {
                    this.ownerType = ownerType;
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

                /**
                 * Named isIsLiked so that bean introspection derives the property name isLiked,
                 * matching the field. A getter called isLiked would expose a property named liked.
                 */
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

                /**
                 * Attached files of a post, held by kind. Only an image list is kept, each entry a
                 * string as received.
                 */
                public static class FilesEntity implements Serializable {

                    private static final long serialVersionUID = 1L;

                    /**
                     * Because its first two letters are capitals, bean introspection keeps the
                     * property name IMG for getIMG and setIMG, matching this field.
                     */
                    private List<String> IMG;

                    public List<String> getIMG() {
                        return IMG;
                    }

                    public void setIMG(List<String> IMG) {
                        this.IMG = IMG;
                    }
                }

                /**
                 * Counters of a post. As ints they default to 0, so a counter absent from the data
                 * reads as 0 rather than as unknown.
                 */
                public static class CountEntity implements Serializable {

                    private static final long serialVersionUID = 1L;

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

            /**
             * One reply in a discussion. Replies are held as a flat list in DiscussEntity, so any
             * nesting is carried only by pid and the owner ids, not by the structure.
             */
            public static class ReplysEntity implements Serializable {

                private static final long serialVersionUID = 1L;

                private String _id;
                /** 父id, with "D" for the discussion itself */
                private String pid;
                private String pOwnerId;
                private String ownerId;
                private String content;
                private long createTime;
                /**
                 * Shares the FilesEntity type of the root post, so images of posts and replies are
                 * read the same way.
                 */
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

                public String getOwnerId() {
                    return ownerId;
                }

                public void setOwnerId(String ownerId) {
                    this.ownerId = ownerId;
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

                public RootEntity.FilesEntity getFiles() {
                    return files;
                }

                public void setFiles(RootEntity.FilesEntity files) {
                    this.files = files;
                }
            }
        }
    }
}
