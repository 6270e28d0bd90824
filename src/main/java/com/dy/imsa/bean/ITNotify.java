/*
 * Wraps a friend or tutoring request notification: a handling status and the request details. The
 * request kind comes from req.type, checked against REQ_FRIEND and REQ_GUIDE. status is mutable,
 * so the UI can record a local accept or reject.
 */
package com.dy.imsa.bean;

import java.io.Serializable;

/**
 * 好友或导学请求的通知(消息类型 10): status 4 已同意, 2 已拒绝, 其他待处理.
 */
public class ITNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values of ITNotifyDetail.type; a value of neither kind makes both isReqFriend and isReqGuide
     * false.
     */
    public static final int REQ_FRIEND = 1;
    public static final int REQ_GUIDE = 2;

    /**
     * Only 4 and 2 have a meaning; any other value, including the default 0, means not yet
     * handled.
     */
    private int status;
    private ITNotifyDetail req;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Sets only this copy; persisting or sending it is up to the caller.
        this.status = status;
    }

    public ITNotifyDetail getReq() {
        return req;
    }

    public boolean isReqFriend() {
        // A missing req counts as neither kind.
        return req != null && req.isReqFriend();
    }

    public boolean isReqGuide() {
        return req != null && req.isReqGuide();
    }

    /**
     * 请求: l 为发起方, r 为接收方; type 1 好友, 2 导学.
     */
    public static class ITNotifyDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        private String oid;
        private int type;
        private String l;
        private String lName;
        private String lImg;
        private String r;
        private String rName;
        private String rImg;
        private String msg;
        private String cid;
        private String cName;

        public String getOid() {
            return oid;
        }

        public int getType() {
            return type;
        }

        public boolean isReqFriend() {
            return type == REQ_FRIEND;
        }

        public boolean isReqGuide() {
            return type == REQ_GUIDE;
        }

        public String getL() {
            return l;
        }

        public String getlName() {
            return lName;
        }

        public String getlImg() {
            return lImg;
        }

        public String getR() {
            return r;
        }

        public String getrName() {
            return rName;
        }

        public String getrImg() {
            return rImg;
        }

        public String getMsg() {
            return msg;
        }

        public String getCid() {
            return cid;
        }

        public String getcName() {
            return cName;
        }
    }
}
