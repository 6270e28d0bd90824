/*
 * Holds the parsed city-tag reply: a status code and three levels of CityLevel entries. The first
 * level is a list; the deeper two are maps from a tag to its entry. The outer classes have only
 * getters, so they are filled by reflection, while CityLevel also has setters.
 */
package com.dy.sdk.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reply of the city tags (CConfigUtil.getCityUrl): level1 lists the provinces, level2 and
 * level3 the cities below a tag, keyed by it.
 */
public class CommonInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<CityLevel> level1;
        /**
         * Looking up a tag that is not present returns null, so callers must check before reading
         * the entry; the same holds for level3.
         */
        private Map<String, CityLevel> level2;
        private Map<String, CityLevel> level3;

        public List<CityLevel> getLevel1() {
            return level1;
        }

        public Map<String, CityLevel> getLevel2() {
            return level2;
        }

        public Map<String, CityLevel> getLevel3() {
            return level3;
        }
    }

    public static class CityLevel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        /** 上一级, "" or null at the top */
        private String parent;
        /**
         * The tags under this entry. The class does not check that each tag has an entry in a
         * deeper level.
         */
        private List<String> tags;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }
}
