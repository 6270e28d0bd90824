/*
 * Response of the IM user service: looked-up infos, the user's own basic profile and the server
 * time.
 */
package com.dy.imsa.bean;

import java.util.List;

/**
 * IM 用户接口的返回: 查询到的用户/群信息, 本人信息(self=1)以及服务器时间.
 */
public class URinfo {
    public List<Rinfo> infos;
    public Self self;
    /**
     * Separate from the transient Rinfo.serverTime, which is not filled from these items.
     */
    public long serverTime;

    public long getServerTime() {
        return serverTime;
    }

    public static class Self {
        public BasicBean basic;

        public static class BasicBean {
            private String nickName;
            private String avatar;

            public String getNickName() {
                return nickName;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
