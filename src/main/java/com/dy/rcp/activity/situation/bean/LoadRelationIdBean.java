package com.dy.rcp.activity.situation.bean;

import java.util.List;
import java.util.Map;

/**
 * Reply of the classes of a course (data/gs) with the number of its learners in no class by course id
 * (none_count).
 */
public class LoadRelationIdBean {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GsBean> gs;
        private Map<String, Integer> none_count;

        public List<GsBean> getGs() {
            return gs;
        }

        public Map<String, Integer> getNone_count() {
            return none_count;
        }

        public static class GsBean {
            private String cid;
            private String gid;
            private String name;

            public String getCid() {
                return cid;
            }

            public String getGid() {
                return gid;
            }

            public String getName() {
                return name;
            }
        }
    }
}
