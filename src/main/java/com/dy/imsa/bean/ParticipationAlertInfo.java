package com.dy.imsa.bean;

import java.util.Map;

/**
 * 认领预警的结果: data.usr 为认领的老师.
 */
public class ParticipationAlertInfo {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Map<String, User> usr;

        public Map<String, User> getUsr() {
            return usr;
        }
    }
}
