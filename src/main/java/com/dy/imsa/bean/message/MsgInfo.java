package com.dy.imsa.bean.message;

/**
 * 发送消息时聊天界面的状态, 如当前是否为预警学生的会话.
 */
public class MsgInfo {
    private boolean warning;

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }
}
