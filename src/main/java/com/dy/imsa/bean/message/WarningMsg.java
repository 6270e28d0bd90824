package com.dy.imsa.bean.message;

import java.io.Serializable;

/**
 * 学生预警的推送(消息类型 121)
 */
public class WarningMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 预警id **/
    private String wid;
    private String uid;
    private String cid;
    private int level;
    private int status;

    @Override
    public String toString() {
        return "WarningMsg{wid='" + wid + "', uid='" + uid + "', cid='" + cid + "', level=" + level + ", status=" + status + "}";
    }
}
