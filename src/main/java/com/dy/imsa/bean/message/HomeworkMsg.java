package com.dy.imsa.bean.message;

import android.content.Context;

import com.aldeza.util.GsonUtil;
import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.util.DateUtil;

import java.io.Serializable;

import org.cny.jwf.im.Msg;

/**
 * 作业通知(消息类型 118)
 */
public class HomeworkMsg implements ImDb.MsgDesc, Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String sender;
    private String receiver;
    private long time;

    public static HomeworkMsg get(Msg msg) {
        HomeworkMsg hm = GsonUtil.fromJson(new String(msg.c), HomeworkMsg.class);
        if (hm != null && hm.time <= 0) {
            hm.time = msg.time;
        }
        return hm;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getFormatDate() {
        return DateUtil.getSimplyFormatDate(time);
    }

    @Override
    public String getDesc(Context ctx) {
        return title == null ? "" : title;
    }

    @Override
    public String getDescTitle() {
        return "作业通知";
    }

    @Override
    public int getAvatarResId() {
        return R.drawable.ic_homework_notification;
    }
}
