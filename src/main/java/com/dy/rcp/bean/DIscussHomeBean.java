package com.dy.rcp.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of a course's discussion home: the post count, the common (teacher's) posts, the hot and
 * the new list, and the users they name.
 */
public class DIscussHomeBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int discussCount;
        private CommonEntity common;
        private HotListEntity hotList;
        private HotListEntity newList;
        private HashMap<String, CardBean.Usr> usr;

        public int getDiscussCount() {
            return discussCount;
        }

        public CommonEntity getCommon() {
            return common;
        }

        public HotListEntity getHotList() {
            return hotList;
        }

        public HotListEntity getNewList() {
            return newList;
        }

        public HashMap<String, CardBean.Usr> getUsr() {
            return usr;
        }

        public static class CommonEntity {
            private int count;
            private List<CardBean.DataEntity.DiscussEntity> discuss;

            public int getCount() {
                return count;
            }

            public List<CardBean.DataEntity.DiscussEntity> getDiscuss() {
                return discuss;
            }
        }

        /**
         * One list of posts (hot or new) with the server time it was read at.
         */
        public static class HotListEntity {
            private List<CardBean.DataEntity.DiscussEntity> discuss;
            private long serverTime;

            public List<CardBean.DataEntity.DiscussEntity> getDiscuss() {
                return discuss;
            }

            public void setDiscuss(List<CardBean.DataEntity.DiscussEntity> discuss) {
                this.discuss = discuss;
            }

            public long getServerTime() {
                return serverTime;
            }
        }
    }
}
