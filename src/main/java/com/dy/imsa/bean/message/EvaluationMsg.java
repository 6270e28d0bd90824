package com.dy.imsa.bean.message;

import android.content.Context;

import com.aldeza.util.GsonUtil;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;

import java.io.Serializable;

/**
 * 评测发布(126)和成绩(125)的通知: 试卷 aid, 考试 eid, 团队 tid.
 */
public class EvaluationMsg implements ImDb.MsgDesc, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_PAPER = "paper";

    private String aid;
    private String eid;
    private String tid;
    /** paper 练习, exam 考试 **/
    private String type;
    private String img;
    private String header;
    private String subTitle;
    private String extraInfo;
    private String score;
    private int num;
    private transient int msgType;

    public static EvaluationMsg get(org.cny.jwf.im.Msg msg) {
        EvaluationMsg em = GsonUtil.fromJson(new String(msg.c), EvaluationMsg.class);
        if (em != null) {
            em.msgType = msg.t;
        }
        return em;
    }

    public String getAid() {
        return aid;
    }

    public String getEid() {
        return eid;
    }

    public String getTid() {
        return tid;
    }

    public boolean isPaper() {
        return TYPE_PAPER.equals(type);
    }

    public String getImg() {
        return img;
    }

    public String getHeader() {
        return header;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getScore() {
        return score;
    }

    public int getNum() {
        return num;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * 评测发布的通知(没有成绩)
     */
    public boolean isPublish() {
        return msgType == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY;
    }

    @Override
    public String getDesc(Context ctx) {
        return header == null ? "" : header;
    }

    @Override
    public String getDescTitle() {
        return msgType == ImDbI.MT_EVALUATING_RESULT_NOTIFY ? "成绩通知" : "评测通知";
    }

    @Override
    public int getAvatarResId() {
        return msgType == ImDbI.MT_EVALUATING_RESULT_NOTIFY ? R.drawable.ic_course_evaluation_score : R.drawable.ic_course_evaluation_publish;
    }
}
