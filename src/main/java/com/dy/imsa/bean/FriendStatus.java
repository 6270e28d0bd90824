package com.dy.imsa.bean;

/**
 * Holds a single status string, read and written through its accessors.
 */
public class FriendStatus {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
