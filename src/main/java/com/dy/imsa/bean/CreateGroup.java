/*
 * Parses the reply for a newly created discussion group and turns it into a local conversation
 * record. img and type start with defaults, so a reply missing them still gives an empty image and
 * the discussion role.
 */
package com.dy.imsa.bean;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;

/**
 * 新建的讨论组
 */
public class CreateGroup {
    private String _id;
    private String name;
    /** 回答中没有头像时为空串(IM.checkMsgGExist 比较会话的头像) */
    private String img = "";
    private int type = ImDbI.MSG_ROLE_DISCUSS;

    /**
     * 该讨论组的会话
     */
    public ImDb.MsgG toMsgG() {
        // The same time is used for both time arguments of the new conversation.
        long now = System.currentTimeMillis();
        return new ImDb.MsgG(_id, name, null, img, ImDbI.MSG_T_N, now, ImDbI.MG_S_N, type, now);
    }
}
