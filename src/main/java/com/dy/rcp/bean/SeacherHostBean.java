/*
 * Holds the reply as nested read-only objects: a status code, then data, whose result list gives
 * each hot key an id and keyword text, reached through getData().getResult().
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * Reply of the hot search keys.
 */
public class SeacherHostBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * A reference with no initializer, so it stays null unless set; callers check it before
         * iterating.
         */
        private List<ResultEntity> result;

        public List<ResultEntity> getResult() {
            return result;
        }

        public static class ResultEntity {
            private String id;
            private String keyWord;

            public String getId() {
                return id;
            }

            public String getKeyWord() {
                return keyWord;
            }
        }
    }
}
