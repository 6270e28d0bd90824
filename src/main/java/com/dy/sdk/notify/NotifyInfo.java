package com.dy.sdk.notify;

import java.io.Serializable;

/**
 * Data carried by a notification's intent (NotificationHelper.INFO): the action, the notification
 * id, a mark telling what the notification is about, and the caller's data.
 */
public class NotifyInfo<T> implements Serializable {

    private String action;
    private int notifyId;
    private String mark;
    private T data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setData(T data) {
        this.data = data;
    }
}
