/*
 * Models the response listing what can be chosen: class groups and groups share the S type, and
 * courses are Idx entries with their periods. Each selectable item carries a transient check flag
 * for the choice made on screen; Java serialization skips it, so a serialized copy loses the
 * selection.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可选的班级(classGroup)、小组(group)和课程(idx, 含各期的班级).
 */
public class ClassSelectBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only code and data are held, and both are read-only.
     */
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * group and classGroup use the same S type, so one loop or adapter can serve both.
         */
        private List<S> group;
        private List<S> classGroup;
        private List<Idx> idx;

        public List<S> getGroup() {
            return group;
        }

        public List<S> getClassGroup() {
            return classGroup;
        }

        public List<Idx> getIdx() {
            return idx;
        }
    }

    /**
     * 班级或小组
     */
    public static class S implements Serializable {
        private static final long serialVersionUID = 1L;
        private String _id;
        private String name;
        /**
         * Not serialized; every S starts unchecked and only setCheck changes that.
         */
        private transient boolean check;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /**
     * 课程
     */
    public static class Idx implements Serializable {
        private static final long serialVersionUID = 1L;
        private String cid;
        private String title;
        private List<PeriodBean> period;
        /**
         * Course-level selection, kept apart from the check flags of the S items; nothing in this
         * bean links the two.
         */
        private transient boolean check;

        public String getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }

        public List<PeriodBean> getPeriod() {
            return period;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        /**
         * 一期课程: 小组 gid 以及其中的班级
         */
        public static class PeriodBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String gid;
            private List<String> clsids;

            public String getGid() {
                return gid;
            }

            public List<String> getClsids() {
                return clsids;
            }
        }
    }
}
