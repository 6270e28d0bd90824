package com.dy.imsa.db;

import android.content.Context;
import android.text.SpannableString;

import com.dy.imsa.bean.CourseRelationship;
import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.FriendMsg;
import com.dy.imsa.bean.message.AskMsg;
import com.dy.imsa.bean.message.EvaluationMsg;
import com.dy.imsa.bean.message.HomeworkMsg;
import com.dy.imsa.ui.support.DataUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.cny.awf.util.SQLite;
import org.cny.jwf.im.Msg;

/**
 * 本地消息库的根：持有数据库连接 db_，以及会话/消息记录 MsgG 和系统消息的描述 MsgDesc。
 * 表结构见 iml_dy.sql（_IM_M_ 消息，_MS_G_ 会话）。
 */
public class ImDb {

    protected SQLite db_;

    /**
     * 系统消息的描述：列表中的头像、标题和内容。
     */
    public interface MsgDesc {
        String getDesc(Context ctx);

        String getDescTitle();

        int getAvatarResId();
    }

    /**
     * 当前版本不能识别的系统消息.
     */
    public static class NullMsgDesc implements MsgDesc, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public String getDesc(Context ctx) {
            return "当前版本暂不支持查看此消息";
        }

        @Override
        public String getDescTitle() {
            return "系统通知";
        }

        @Override
        public int getAvatarResId() {
            return 0;
        }
    }

    /**
     * 新成员加入群的提示（消息类型 110 的内容）.
     */
    public static class NewMemberTip implements Serializable {
        private static final long serialVersionUID = 1L;
        private String uid;
        private String userName;
        private String courseName;

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public String getCourseName() {
            return courseName;
        }
    }

    /**
     * 带描述的系统消息类型
     */
    public static boolean isSupportMsgDesc(int t) {
        return CourseRelationship.CourseMsg.isCourseMsgType(t)
                || t == ImDbI.MT_HOMEWORK_NOTIFY || t == ImDbI.MT_TV_NOTIFY
                || t == ImDbI.MT_FRIEND_NOTIFY || t == ImDbI.MT_ASK_TIP_NOTIFY
                || t == ImDbI.MT_EVALUATING_RESULT_NOTIFY || t == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY;
    }

    /**
     * 解析消息的描述; 不支持的类型或内容无法解析时返回 NullMsgDesc.
     */
    public static MsgDesc getSupportMsgDesc(Msg m) {
        MsgDesc desc = null;
        try {
            int t = m.t;
            if (CourseRelationship.CourseMsg.isCourseMsgType(t)) {
                desc = CourseRelationship.CourseMsg.get(m);
            } else if (t == ImDbI.MT_HOMEWORK_NOTIFY) {
                desc = HomeworkMsg.get(m);
            } else if (t == ImDbI.MT_TV_NOTIFY) {
                desc = CourseTV.get(m);
            } else if (t == ImDbI.MT_FRIEND_NOTIFY) {
                desc = FriendMsg.get(m);
            } else if (t == ImDbI.MT_ASK_TIP_NOTIFY) {
                desc = AskMsg.get(m);
            } else if (t == ImDbI.MT_EVALUATING_RESULT_NOTIFY || t == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY) {
                desc = EvaluationMsg.get(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            desc = null;
        }
        return desc == null ? new NullMsgDesc() : desc;
    }

    /**
     * 一行会话(_MS_G_)，联表查询时同时带上该会话的一条消息(_IM_M_)的各列.
     */
    public static class MsgG extends Msg {
        private static final long serialVersionUID = 1L;

        public String id_g;
        public String alias_g;
        /** 最后一条消息的id **/
        public String mid_g;
        public String img_g;
        public int type_g;
        public long time_g;
        public int status_g;
        public int role_g;
        public long u_time_g;
        public int tour;
        /** 发送者的名字 **/
        public String sender_g;

        /** 消息序号 **/
        public long idx;
        public String lt;

        /** 解析后的新成员提示 **/
        public transient NewMemberTip newMemberTip;
        /** 解析后的消息内容 **/
        private transient Object content;
        private transient SpannableString urlSpannable;

        public MsgG() {
        }

        public MsgG(String id_g, String alias_g, String mid_g, String img_g, int type_g, long time_g, int status_g) {
            this(id_g, alias_g, mid_g, img_g, type_g, time_g, status_g, 0, 0L);
        }

        public MsgG(String id_g, String alias_g, String mid_g, String img_g, int type_g, long time_g, int status_g,
                    int role_g, long u_time_g) {
            this.id_g = id_g;
            this.alias_g = alias_g;
            this.mid_g = mid_g;
            this.img_g = img_g;
            this.type_g = type_g;
            this.time_g = time_g;
            this.status_g = status_g;
            this.role_g = role_g;
            this.u_time_g = u_time_g;
        }

        /**
         * 插入 _MS_G_ 的值: ID_G,ALIAS_G,MID_G,IMG_G,TYPE_G,TIME_G,STATUS_G,ROLE_G,U_TIME_G
         */
        public Object[] toObjects_g() {
            return new Object[]{id_g, alias_g, mid_g, img_g, type_g, time_g, status_g, role_g, u_time_g};
        }

        /**
         * 更新 _MS_G_ 的值: ALIAS_G,MID_G,IMG_G,TYPE_G,TIME_G,STATUS_G,ROLE_G,U_TIME_G 以及条件 ID_G
         */
        public Object[] toUpdateObjects_g() {
            return new Object[]{alias_g, mid_g, img_g, type_g, time_g, status_g, role_g, u_time_g, id_g};
        }

        public void setSender_g(String sender_g) {
            this.sender_g = sender_g;
        }

        public boolean isGrp() {
            return ImDbI.isGrp(id_g);
        }

        /**
         * 不能发消息的会话: 系统通知以及免打扰通知
         */
        public boolean isChatDisableType() {
            return ImDbI.isNotifyID(id_g) || role_g == ImDbI.UT_CHAT_DISABLE;
        }

        public String getMsgC() {
            if (c == null) {
                return null;
            }
            try {
                return new String(c, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String(c);
            }
        }

        public void setMsgC(String msgC) {
            setCs(msgC);
            urlSpannable = null;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        /**
         * 文本内容，其中的网址可以点击.
         */
        public SpannableString getUrlSpannableString() {
            if (urlSpannable == null) {
                String msgC = getMsgC();
                urlSpannable = DataUtil.convertToUrl(msgC == null ? "" : msgC);
            }
            return urlSpannable;
        }

        /**
         * 系统消息的描述，解析一次后保存在 content 中
         */
        public MsgDesc getMsgDesc() {
            if (content instanceof MsgDesc) {
                return (MsgDesc) content;
            }
            MsgDesc desc = getSupportMsgDesc(this);
            if (!(desc instanceof NullMsgDesc)) {
                content = desc;
            }
            return desc;
        }

        public CourseRelationship.CourseMsg getCourseMsg() {
            MsgDesc desc = getMsgDesc();
            return desc instanceof CourseRelationship.CourseMsg ? (CourseRelationship.CourseMsg) desc : null;
        }

        public HomeworkMsg getHomeworkMsg() {
            MsgDesc desc = getMsgDesc();
            return desc instanceof HomeworkMsg ? (HomeworkMsg) desc : null;
        }

        @Override
        public String toString() {
            return "MsgG{id_g='" + id_g + "', alias_g='" + alias_g + "', mid_g='" + mid_g + "', type_g=" + type_g
                    + ", status_g=" + status_g + ", role_g=" + role_g + ", i='" + i + "', t=" + t + ", status=" + status
                    + ", idx=" + idx + "}";
        }
    }
}
