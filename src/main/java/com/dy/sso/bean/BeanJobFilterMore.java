package com.dy.sso.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 职位筛选条件 (recruit pub/api/loadSearchTags): the filter groups (level1), the cities of each
 * province (level2, by province) and the districts of each city (level3, by "city@district"
 * path), the server key of each group name (map), and extra lists (majors, job status).
 */
public class BeanJobFilterMore implements Serializable {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<FilterData> level1;
        private Map<String, FilterData> level2;
        private Map<String, FilterData> level3;
        private Map<String, String> map;
        private FilterExtra extra;

        public List<FilterData> getLevel1() {
            return level1;
        }

        public Map<String, FilterData> getLevel2() {
            return level2;
        }

        public Map<String, FilterData> getLevel3() {
            return level3;
        }

        public Map<String, String> getMap() {
            return map;
        }

        public FilterExtra getExtra() {
            return extra;
        }
    }

    /**
     * A filter group: its name, the group it belongs to (own), the key it is sent under (alias)
     * and its values (tags).
     */
    public static class FilterData implements Serializable {
        private String name;
        private String own;
        private String alias;
        private List<String> tags;

        public String getName() {
            return name;
        }

        public String getOwn() {
            return own;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public List<String> getTags() {
            return tags;
        }
    }

    public static class FilterExtra implements Serializable {
        /**
         * 专业: groups of majors
         */
        private List<FilterData> profession;
        /**
         * 求职状态
         */
        private List<FilterData> jobStatus;

        public List<FilterData> getProfession() {
            return profession;
        }

        public List<FilterData> getJobStatus() {
            return jobStatus;
        }
    }
}
