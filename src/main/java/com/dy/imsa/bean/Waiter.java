package com.dy.imsa.bean;

/**
 * 分配给用户的客服
 */
public class Waiter {
    public String uuid;
    public String alias;
    public String img;
    public long serverTime;

    @Override
    public String toString() {
        return "Waiter{uuid='" + uuid + "', alias='" + alias + "', img='" + img + "', serverTime=" + serverTime + "}";
    }
}
