/*
 * Models the student alert list response: a code, a message, and a data part holding the alerts,
 * maps of the users and courses they refer to, and counters. The nested types are plain holders
 * with accessors, and none of them computes anything. All are Serializable with a fixed
 * serialVersionUID, so the bean can be put in an Intent or Bundle; CrsBean's transient check and
 * position are left out of that serialized form.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 学生预警列表: data.list 为预警, data.usr 和 data.crs 为涉及的学生和课程, 以及各状态的数量.
 */
public class AlertListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * code has no setter and can only be read through getCode.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<AlterBean> list;
        private Map<String, User> usr;
        /**
         * crs maps a string key to a course and is the only map here with a getter.
         */
        private Map<String, CrsBean> crs;
        /**
         * Totals per status, apart from Unhand, which holds the number of unhandled alerts
         * together with one alert.
         */
        private Count count;
        private Unhand unhand;

        public List<AlterBean> getList() {
            return list;
        }

        public void setList(List<AlterBean> list) {
            this.list = list;
        }

        public Map<String, CrsBean> getCrs() {
            return crs;
        }

        public Count getCount() {
            return count;
        }

        public Unhand getUnhand() {
            return unhand;
        }

        public void setUnhand(Unhand unhand) {
            this.unhand = unhand;
        }
    }

    /**
     * 一条预警: status 10 待处理, 20 处理中, 30 已处理; level 10/20/30 为严重程度;
     * extent 为 import 时是个人信息未完善, 其他为活跃度过低.
     */
    public static class AlterBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String _id;
        /**
         * uid, cid and tid are plain string ids. tid and status have setters, so a handled alert
         * can be updated in place without a new response.
         */
        private String uid;
        private String cid;
        /** 处理的老师 **/
        private String tid;
        /**
         * Compare against the codes 10, 20 and 30 given above; no constants for them are defined
         * here.
         */
        private int status;
        private int level;
        private List<String> extent;
        private long createTime;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getUid() {
            return uid;
        }

        public String getCid() {
            return cid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLevel() {
            return level;
        }

        public List<String> getExtent() {
            return extent;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

    /**
     * 课程
     */
    public static class CrsBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String _id;
        private String uid;
        private String title;
        private List<String> imgs;
        /**
         * credit, period and joined are plain ints read through getters; nothing here checks their
         * ranges.
         */
        private int credit;
        private int period;
        private int joined;
        /** 最近的班级 **/
        private String recent;
        /**
         * Java serialization skips transient fields, so a deserialized course comes back unchecked
         * at position 0.
         */
        private transient boolean check;
        private transient int position;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public int getCredit() {
            return credit;
        }

        public int getPeriod() {
            return period;
        }

        public int getJoined() {
            return joined;
        }

        public String getRecent() {
            return recent;
        }

        /**
         * Named getCheck rather than isCheck, unlike the S and Idx beans of ClassSelectBean.
         */
        public boolean getCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 各状态的预警数量
     */
    public static class Count implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Three read-only counters, one per status named by the fields.
         */
        private int unhand;
        private int handing;
        private int handed;

        public int getUnhand() {
            return unhand;
        }

        public int getHanding() {
            return handing;
        }

        public int getHanded() {
            return handed;
        }
    }

    /**
     * 未处理的预警数
     */
    public static class Unhand implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * num has a setter, so the unhandled count can be changed locally without a new response.
         */
        private int num;
        /** 最新的一条未处理预警(列表头部显示其学生和课程) **/
        private AlterBean warning;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
