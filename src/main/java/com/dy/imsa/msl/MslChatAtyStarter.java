package com.dy.imsa.msl;

import android.content.Context;

import com.dy.imsa.im.IM;

/**
 * 会话建立后打开聊天界面. bSilence 为 true 时聊天界面隐藏输入区, strTheme 为标题栏的颜色主题.
 */
public class MslChatAtyStarter extends IM.IMChatCallBack {

    public MslChatAtyStarter(Context ctx) {
        super(ctx);
    }

    public MslChatAtyStarter(Context ctx, boolean bSilence, String strTheme) {
        super(ctx, bSilence, strTheme);
    }
}
