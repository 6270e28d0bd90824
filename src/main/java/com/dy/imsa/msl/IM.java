package com.dy.imsa.msl;

import android.content.Context;

import com.dy.imsa.service.callback.HandleCallback;

/**
 * 从课程页等处发起聊天的入口, 由 com.dy.imsa.im.IM 完成.
 */
public class IM {

    /**
     * 与用户 uid 聊天, 结果交给 starter (一般为 MslChatAtyStarter, 成功后打开聊天界面)
     */
    public static void startChat(Context ctx, String uid, HandleCallback starter) {
        com.dy.imsa.im.IM.chat(ctx, uid, starter);
    }

    public static void startChat(Context ctx, int uid, HandleCallback starter) {
        startChat(ctx, String.valueOf(uid), starter);
    }
}
