/*
 * Models the course relationship system messages and the details fetched when one is handled.
 * CourseMsg is parsed from a message's content and drives the conversation-list text, title and
 * icon by its msgType. CourseReviewReason and CourseTransfer carry the detail responses. The
 * static helpers format course facts and the shared WAITING/AGREED/REFUSED status strings used by
 * both CourseMsg and CourseTransfer.
 */
package com.dy.imsa.bean;

import android.content.Context;
import android.text.TextUtils;

import com.aldeza.util.GsonUtil;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.DateUtil;
import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.cny.jwf.im.Msg;

/**
 * 课程关系的系统消息: 禁用(113)、邀请(114)、转让(115)、申请审核(116), 以及处理时查询到的详情.
 */
public class CourseRelationship {

    /**
     * Status strings shared by CourseMsg and CourseTransfer; they must match the values in the
     * parsed data exactly.
     */
    public static final String STATUS_WAITING = "WAITING";
    public static final String STATUS_AGREED = "AGREED";
    public static final String STATUS_REFUSED = "REFUSED";

    /**
     * 课程信息一行: 学分 课时 时间 人数, 没有的项略去
     */
    public static String getCourseDesc(String credit, String period, String startTime, String endTime, String studentCount) {
        // Skips credit, period and count when empty or the literal text "null". The time line is
        // added when either end is non-empty, with a missing end left blank.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(credit) && !"null".equals(credit)) {
            sb.append("学分: ").append(credit).append("  ");
        }
        if (!TextUtils.isEmpty(period) && !"null".equals(period)) {
            sb.append("课时: ").append(period).append("\n");
        }
        if (!TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endTime)) {
            sb.append("时间: ").append(startTime == null ? "" : startTime).append(" - ")
                    .append(endTime == null ? "" : endTime).append("\n");
        }
        if (!TextUtils.isEmpty(studentCount) && !"null".equals(studentCount)) {
            sb.append("学员: ").append(studentCount).append("人");
        }
        // trim drops the trailing "  " or "\n" left by the last item. Example: credit "3", period
        // "16", no times, count "40" gives "学分: 3  课时: 16\n学员: 40人".
        return sb.toString().trim();
    }

    /**
     * 申请状态的文字
     */
    public static String getFormatApplyStatus(String status) {
        if (STATUS_AGREED.equals(status)) {
            return "已通过";
        } else if (STATUS_REFUSED.equals(status)) {
            return "未通过";
        } else if (STATUS_WAITING.equals(status)) {
            return "待审核";
        }
        // An unknown status is shown as-is rather than hidden; null becomes "".
        return status == null ? "" : status;
    }

    private static String formatDay(long time) {
        // Zero or negative times mean no date and give "", so an unset start_time or end_time
        // prints nothing.
        return time <= 0 ? "" : DateUtil.getSimplyFormatDate(time);
    }

    /**
     * 课程关系消息的内容
     */
    public static class CourseMsg implements ImDb.MsgDesc, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Fields are filled by parsing the message content; the setters are for updating a message
         * after it has been handled.
         */
        private String cid;
        /** 关系(邀请/申请)的id **/
        private String rid;
        /** 团队id **/
        private String tid;
        /** 发起人 **/
        private String uid;
        private String title;
        private List<String> imgs;
        private String credit;
        private int period;
        private long start_time;
        private long end_time;
        private int joined;
        /**
         * May be replaced in get() by the result stored locally on the conversation, so it
         * reflects local handling and not only the original message.
         */
        private String status;
        private String reason;
        private Basic msg;
        /**
         * Not part of the parsed content; it is set only in get(). Being transient, it is also
         * left out of Java serialization, so a deserialized copy reads 0 and falls to the default
         * branches below.
         */
        private transient int msgType;

        /**
         * True only for the forbidden, invitation, transfer and review types; callers should check
         * it before handing a message to get().
         */
        public static boolean isCourseMsgType(int t) {
            return t == ImDbI.MT_COURSE_FORBIDDEN || t == ImDbI.MT_COURSE_INVITATION || t == ImDbI.MT_COURSE_TRANSFER || t == ImDbI.MT_COURSE_REVIEW;
        }

        public static CourseMsg get(Msg m) {
            // Returns null if parsing fails; callers must check the result.
            CourseMsg cm = GsonUtil.fromJson(new String(m.c), CourseMsg.class);
            if (cm != null) {
                cm.msgType = m.t;
                // A non-empty value on a MsgG overrides the parsed status; plain Msg objects keep
                // the status from the content.
                if (m instanceof ImDb.MsgG && !TextUtils.isEmpty(((ImDb.MsgG) m).lt)) {
                    // 在本机处理过的结果
                    cm.status = ((ImDb.MsgG) m).lt;
                }
            }
            return cm;
        }

        public static class Basic implements Serializable {
            private static final long serialVersionUID = 1L;
            private Map<String, String> basic;

            public Map<String, String> getBasic() {
                return basic;
            }

            public void setBasic(Map<String, String> basic) {
                this.basic = basic;
            }
        }

        public int getMsgType() {
            return msgType;
        }

        public String getCid() {
            return cid;
        }

        public String getRid() {
            return rid;
        }

        public String getTid() {
            return tid;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstImg() {
            return imgs == null || imgs.isEmpty() ? null : imgs.get(0);
        }

        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public int getPeriod() {
            return period;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getFormatStartTime() {
            return formatDay(start_time);
        }

        public String getFormatEndTime() {
            return formatDay(end_time);
        }

        public int getJoined() {
            return joined;
        }

        public void setJoined(int joined) {
            this.joined = joined;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setMsg(Basic msg) {
            this.msg = msg;
        }

        /**
         * 申请时填写的信息
         */
        public Map<String, String> getApplyInfo() {
            return msg == null ? null : msg.getBasic();
        }

        /**
         * 申请是否由我发起
         */
        public boolean isMyApplyInfo() {
            // False when no user id is available, so an anonymous state reads as someone else's
            // application.
            String mine = Dysso.getUid();
            return mine != null && mine.equals(uid);
        }

        public boolean isWaitHandle() {
            // A missing status counts as still waiting, unlike CourseTransfer.hasHandle, which
            // treats a missing status as handled.
            return TextUtils.isEmpty(status) || STATUS_WAITING.equals(status);
        }

        public boolean isApplySuccess() {
            return STATUS_AGREED.equals(status);
        }

        public boolean isApplyFail() {
            return STATUS_REFUSED.equals(status);
        }

        /**
         * 禁用通知(113)的状态 FORBIDDEN 为禁用, 其他为解除
         */
        public boolean isForbidden() {
            // Both the FORBIDDEN and the DISABLE value mean forbidden; any other value, including
            // null, reads as lifted.
            return "FORBIDDEN".equals(status) || "DISABLE".equals(status);
        }

        @Override
        public String getDesc(Context ctx) {
            // Title wrapped in book-title marks; a null title gives empty marks.
            String course = "《" + (title == null ? "" : title) + "》";
            switch (msgType) {
                case ImDbI.MT_COURSE_FORBIDDEN:
                    return isForbidden() ? "课程" + course + "已被禁用" : "课程" + course + "已解除禁用";
                case ImDbI.MT_COURSE_INVITATION:
                    return "邀请你加入课程" + course + "的团队";
                case ImDbI.MT_COURSE_TRANSFER:
                    return "课程" + course + "的转让";
                case ImDbI.MT_COURSE_REVIEW:
                    // Example: my own application with status AGREED gives "你申请了课程《X》，已通过"; while
                    // waiting, no status suffix is added.
                    return (isMyApplyInfo() ? "你申请了课程" : "有人申请加入课程") + course
                            + (isWaitHandle() ? "" : "，" + getFormatApplyStatus(status));
                default:
                    return course;
            }
        }

        @Override
        public String getDescTitle() {
            switch (msgType) {
                case ImDbI.MT_COURSE_FORBIDDEN:
                    return "课程动态";
                case ImDbI.MT_COURSE_INVITATION:
                    return "邀请通知";
                case ImDbI.MT_COURSE_TRANSFER:
                    // For a transfer, uid being mine selects the sender-side title; otherwise the
                    // receiver-side one.
                    return isMyApplyInfo() ? "转让的课程" : "接收的课程";
                case ImDbI.MT_COURSE_REVIEW:
                    return "课程申请";
                default:
                    return "系统通知";
            }
        }

        @Override
        public int getAvatarResId() {
            switch (msgType) {
                case ImDbI.MT_COURSE_FORBIDDEN:
                    return R.drawable.ic_course_forbidden;
                case ImDbI.MT_COURSE_INVITATION:
                    return R.drawable.ic_course_invitation;
                case ImDbI.MT_COURSE_TRANSFER:
                    return R.drawable.ic_course_transfer;
                case ImDbI.MT_COURSE_REVIEW:
                    return R.drawable.ic_course_review;
                default:
                    // 0 means no icon resource for an unrecognised type.
                    return 0;
            }
        }
    }

    /**
     * 课程申请的审核详情: data.forms 为各次申请
     */
    public static class CourseReviewReason {
        /**
         * Response for a review message's details: data.forms lists each application, and each
         * form's msg.basic holds the submitted fields, of the same Basic type that CourseMsg uses.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<FormsBean> forms;

            public List<FormsBean> getForms() {
                return forms;
            }

            public static class FormsBean {
                private String status;
                private CourseMsg.Basic msg;

                public CourseMsg.Basic getMsg() {
                    return msg;
                }
            }
        }
    }

    /**
     * 课程转让的详情
     */
    public static class CourseTransfer implements Serializable {
        /**
         * Transfer details loaded when the receiver opens a transfer message; the receiver's
         * choice is recorded locally through markAgree or markReject.
         */
        private static final long serialVersionUID = 1L;

        private String _id;
        /** 转让人 **/
        private String fuid;
        /** 接收人 **/
        private String tuid;
        /** 课程创建者 **/
        private String uid;
        private String title;
        private List<String> imgs;
        private int credit;
        private int period;
        private int joined;
        private long start_time;
        private long end_time;
        private String status;
        /** 1 保留团队 **/
        private int mode;
        private List<String> teamIds;
        private List<KxActivity> activity;

        public String getFuid() {
            return fuid;
        }

        public String getTuid() {
            return tuid;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstImg() {
            return imgs == null || imgs.isEmpty() ? null : imgs.get(0);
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

        public String getFormatStartTime() {
            return formatDay(start_time);
        }

        public String getFormatEndTime() {
            return formatDay(end_time);
        }

        public String getStatus() {
            // Never returns null, so the status comparisons below are safe on a missing status.
            return status == null ? "" : status;
        }

        public int getMode() {
            return mode;
        }

        public List<String> getTeamIds() {
            return teamIds;
        }

        public List<KxActivity> getActivity() {
            return activity;
        }

        public boolean isKeepTeam() {
            return mode == 1;
        }

        /**
         * 有团队成员时才可以选择是否保留团队
         */
        public boolean isShowKeepTeam() {
            return !CommonUtil.isEmpty(teamIds);
        }

        public boolean hasHandle() {
            // True for any status other than WAITING, including a missing one, since getStatus
            // maps null to "".
            return !STATUS_WAITING.equals(getStatus());
        }

        public void markAgree() {
            // Changes only this object; nothing here sends the choice anywhere.
            status = STATUS_AGREED;
        }

        public void markReject() {
            status = STATUS_REFUSED;
        }

        /**
         * Returns "" for WAITING or unknown statuses, so callers can show the text only when it is
         * non-empty.
         */
        public String getHasHandleInfo(Context ctx) {
            if (STATUS_AGREED.equals(status)) {
                return "已接收该课程";
            } else if (STATUS_REFUSED.equals(status)) {
                return "已拒绝接收该课程";
            } else if ("CANCEL".equals(status)) {
                return "转让已取消";
            }
            return "";
        }
    }

    /**
     * 消息中涉及的用户
     */
    public static class User implements Serializable, CommonUtil.ToSplit {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        @Override
        public String toSplit() {
            return name;
        }
    }
}
