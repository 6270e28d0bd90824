/*
 * Holds a paged response as nested plain data classes: a top-level code plus a DataEntity that
 * carries a page number, a page size, a total, one TopicEntity and a list of ListEntity rows. None
 * of the classes has logic or validation. Each field is written by its setter and read by its
 * getter, and nothing links the fields, so total need not match the list's size and pageNo and
 * pageSize can hold any int. Fields start at 0, false or null until set, so readers must
 * null-check topic, list and attrs before use.
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * Outer wrapper whose only parts are code and data; with just the default constructor, a fresh
 * instance has code 0 and data null.
 */
public class CourseAccessBean {

    /**
     * Integer status carried with the response; the class gives no meaning to particular values
     * and never checks it.
     */
    private int code;
    /**
     * Payload reference; getData returns exactly the object last passed to setData, with no empty
     * default.
     */
    private DataEntity data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created and filled without any CourseAccessBean instance.
     */
    public static class DataEntity {

        /**
         * Page number and page size are stored as given; nothing here derives an offset from them
         * or checks that they are positive.
         */
        private int pageNo;
        private int pageSize;
        /**
         * Single TopicEntity held apart from the list rows; null until setTopic is called.
         */
        private TopicEntity topic;
        /**
         * Stored apart from list and never compared with it, so it may differ from list.size();
         * use list.size() for the rows actually held.
         */
        private int total;
        /**
         * setList keeps the caller's List by reference, so later changes to that list are seen
         * through getList; null until set.
         */
        private List<ListEntity> list;

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTopic(TopicEntity topic) {
            this.topic = topic;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public TopicEntity getTopic() {
            return topic;
        }

        public int getTotal() {
            return total;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Single record with counters, flags and text fields; uid is an int here, unlike
         * ListEntity where uid is a String, so code moving values between the two must convert.
         */
        public static class TopicEntity {
            private int tid;
            private String key;
            private String name;
            private String tag;
            private int uid;
            private String uname;
            /**
             * up and down are plain int counters, separate from the boolean isUp and isDown flags
             * below; nothing keeps the counters and flags consistent.
             */
            private int up;
            private int down;
            private String msg;
            private String type;
            /**
             * Stored and returned as an opaque String; nothing in this class reads or parses it.
             */
            private String ADD1;
            private int clicks;
            private int floorsCount;
            /**
             * time and status are raw Strings with no parsing or format check here.
             */
            private String time;
            private String status;
            /**
             * Boolean fields named with an is prefix; their setters are setIsX and their getters
             * isIsX, so each accessor pair keeps the full field name.
             */
            private boolean isComment;
            private boolean isAccepted;
            private boolean isUp;
            private boolean isDown;
            /**
             * Typed as Object, so any value set is stored without a type check and callers must
             * test its runtime type before casting.
             */
            private Object comments;
            /**
             * Refers to TopicEntity.AttrsEntity, the nested class that holds name, SCORE_1 and
             * SCORE_3.
             */
            private AttrsEntity attrs;

            public void setTid(int tid) {
                this.tid = tid;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public void setUp(int up) {
                this.up = up;
            }

            public void setDown(int down) {
                this.down = down;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setClicks(int clicks) {
                this.clicks = clicks;
            }

            public void setFloorsCount(int floorsCount) {
                this.floorsCount = floorsCount;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setIsComment(boolean isComment) {
                this.isComment = isComment;
            }

            public void setIsAccepted(boolean isAccepted) {
                this.isAccepted = isAccepted;
            }

            public void setIsUp(boolean isUp) {
                this.isUp = isUp;
            }

            public void setIsDown(boolean isDown) {
                this.isDown = isDown;
            }

            public void setADD1(String ADD1) {
                this.ADD1 = ADD1;
            }

            public void setComments(Object comments) {
                this.comments = comments;
            }

            public void setAttrs(AttrsEntity attrs) {
                this.attrs = attrs;
            }

            public int getTid() {
                return tid;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getTag() {
                return tag;
            }

            public int getUid() {
                return uid;
            }

            public String getUname() {
                return uname;
            }

            public int getUp() {
                return up;
            }

            public int getDown() {
                return down;
            }

            public String getMsg() {
                return msg;
            }

            public String getType() {
                return type;
            }

            public int getClicks() {
                return clicks;
            }

            public int getFloorsCount() {
                return floorsCount;
            }

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }

            /**
             * The getter keeps the full field name after the is prefix, giving isIsComment rather
             * than isComment; the same pattern holds for isIsAccepted, isIsUp and isIsDown.
             */
            public boolean isIsComment() {
                return isComment;
            }

            public boolean isIsAccepted() {
                return isAccepted;
            }

            public boolean isIsUp() {
                return isUp;
            }

            public boolean isIsDown() {
                return isDown;
            }

            public String getADD1() {
                return ADD1;
            }

            public Object getComments() {
                return comments;
            }

            public AttrsEntity getAttrs() {
                return attrs;
            }

            /**
             * Static nested class of TopicEntity; ListEntity declares its own empty AttrsEntity,
             * and the two are different types.
             */
            public static class AttrsEntity {
                /**
                 * name : 10005
                 * SCORE_1 : 1
                 * SCORE_3 : 1
                 */

                private String name;
                /**
                 * Score values are kept as Strings, so any numeric use needs parsing and must
                 * handle null or non-numeric text.
                 */
                private String SCORE_1;
                private String SCORE_3;

                public void setName(String name) {
                    this.name = name;
                }

                public void setSCORE_1(String SCORE_1) {
                    this.SCORE_1 = SCORE_1;
                }

                public void setSCORE_3(String SCORE_3) {
                    this.SCORE_3 = SCORE_3;
                }

                public String getName() {
                    return name;
                }

                public String getSCORE_1() {
                    return SCORE_1;
                }

                public String getSCORE_3() {
                    return SCORE_3;
                }
            }
        }

        /**
         * One entry of DataEntity's list; it repeats several TopicEntity fields but is a separate
         * type, with uid as a String and extra fields such as topicId, pid, floorNo and receiver
         * details.
         */
        public static class ListEntity {
            private int tid;
            private int topicId;
            private int pid;
            private String msg;
            private int up;
            private int down;
            /**
             * A String here while TopicEntity.uid is an int; comparing the two needs a conversion,
             * and a null String has no int equivalent.
             */
            private String uid;
            private String uName;
            /**
             * recieverId and recieverName are set separately and never checked against each other.
             */
            private int recieverId;
            private String recieverName;
            /**
             * floorNo is a plain int; nothing here orders list entries by it or checks it against
             * the entry's position in the list.
             */
            private int floorNo;
            /**
             * accepted is an int, and the class assigns no meaning to its values.
             */
            private int accepted;
            private String time;
            private String status;
            private String topicType;
            private String ADD1;
            private boolean isUp;
            private boolean isDown;
            /**
             * Snake-case names are kept as they stand, and their accessors follow them, as in
             * getTopic_name and getPre_commment_name.
             */
            private String topic_name;
            private String key;
            private String pre_commment_name;
            /**
             * Inside ListEntity the name AttrsEntity resolves to ListEntity.AttrsEntity, the empty
             * class below, not to TopicEntity.AttrsEntity, so an instance stored here carries no
             * values.
             */
            private AttrsEntity attrs;

            public void setTid(int tid) {
                this.tid = tid;
            }

            public void setTopicId(int topicId) {
                this.topicId = topicId;
            }

            public void setPid(int pid) {
                this.pid = pid;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setUp(int up) {
                this.up = up;
            }

            public void setDown(int down) {
                this.down = down;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            /**
             * The accessor pair for uName uses a capital U: setUName and getUName.
             */
            public void setUName(String uName) {
                this.uName = uName;
            }

            public void setRecieverId(int recieverId) {
                this.recieverId = recieverId;
            }

            public void setRecieverName(String recieverName) {
                this.recieverName = recieverName;
            }

            public void setFloorNo(int floorNo) {
                this.floorNo = floorNo;
            }

            public void setAccepted(int accepted) {
                this.accepted = accepted;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTopicType(String topicType) {
                this.topicType = topicType;
            }

            public void setADD1(String ADD1) {
                this.ADD1 = ADD1;
            }

            public void setIsUp(boolean isUp) {
                this.isUp = isUp;
            }

            public void setIsDown(boolean isDown) {
                this.isDown = isDown;
            }

            public void setTopic_name(String topic_name) {
                this.topic_name = topic_name;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setPre_commment_name(String pre_commment_name) {
                this.pre_commment_name = pre_commment_name;
            }

            public void setAttrs(AttrsEntity attrs) {
                this.attrs = attrs;
            }

            public int getTid() {
                return tid;
            }

            public int getTopicId() {
                return topicId;
            }

            public int getPid() {
                return pid;
            }

            public String getMsg() {
                return msg;
            }

            public int getUp() {
                return up;
            }

            public int getDown() {
                return down;
            }

            public String getUid() {
                return uid;
            }

            public String getUName() {
                return uName;
            }

            public int getRecieverId() {
                return recieverId;
            }

            public String getRecieverName() {
                return recieverName;
            }

            public int getFloorNo() {
                return floorNo;
            }

            public int getAccepted() {
                return accepted;
            }

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }

            public String getTopicType() {
                return topicType;
            }

            public String getADD1() {
                return ADD1;
            }

            public boolean isIsUp() {
                return isUp;
            }

            public boolean isIsDown() {
                return isDown;
            }

            public String getTopic_name() {
                return topic_name;
            }

            public String getKey() {
                return key;
            }

            public String getPre_commment_name() {
                return pre_commment_name;
            }

            public AttrsEntity getAttrs() {
                return attrs;
            }

            /**
             * Has no fields or methods, so it holds no data; its only use here is as the declared
             * type of ListEntity.attrs.
             */
            public static class AttrsEntity {
            }
        }
    }
}
