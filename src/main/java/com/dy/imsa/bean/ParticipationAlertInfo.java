/*
 * Response to claiming a participation alert. data.usr holds the claiming users, and the nested
 * warning holds its status and claim time.
 */
package com.dy.imsa.bean;

import java.util.Map;

/**
 * 认领预警的结果: data.usr 为认领的老师, data.warning 为该预警.
 */
public class ParticipationAlertInfo {
    private int code;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Map<String, User> usr;
        /** 该预警: status 及被认领的时间 obtainTime **/
        private Warning warning;

        public Map<String, User> getUsr() {
            return usr;
        }
    }

    public static class Warning {
        private int status;
        private long obtainTime;
    }
}
