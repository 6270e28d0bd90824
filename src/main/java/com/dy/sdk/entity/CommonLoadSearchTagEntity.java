/*
 * Plain holder of the loadSearchTags reply, read through getData(). The tag tree is reached level
 * by level: level1 is a list of groups, and a tag of one level is the key into the next level's
 * map, whose value is one group. map turns a group name into the query parameter name it is sent
 * as, and extra holds flat groups of a name plus tags. Any level the reply lacks reads as null.
 */
package com.dy.sdk.entity;

import com.dy.sdk.entity.independent.CommonSearchTagEntity;
import java.util.List;
import java.util.Map;

/**
 * Reply of loadSearchTags: the first level of tag groups, the second and third levels keyed by
 * the tag above them, and the extra groups (professions, job status, benefits).
 */
public class CommonLoadSearchTagEntity {

    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /** 第1层 */
        private List<CommonSearchTagEntity> level1;
        /** 第2层: 以第1层标签为键 */
        private Map<String, CommonSearchTagEntity> level2;
        /** 第3层: 以第2层标签为键 */
        private Map<String, CommonSearchTagEntity> level3;
        private ExtraEntity extra;
        /** 标签组名称 -> 查询参数名 */
        private Map<String, String> map;

        public List<CommonSearchTagEntity> getLevel1() {
            return level1;
        }

        public Map<String, CommonSearchTagEntity> getLevel2() {
            return level2;
        }

        public Map<String, CommonSearchTagEntity> getLevel3() {
            return level3;
        }

        public ExtraEntity getExtra() {
            return extra;
        }

        public Map<String, String> getMap() {
            return map;
        }

        public static class ExtraEntity {

            /** 专业 */
            private List<ExtraInfoEntity> profession;
            /** 求职状态 */
            private List<ExtraInfoEntity> jobStatus;
            /** 福利待遇 */
            private List<ExtraInfoEntity> benefits;

            public List<ExtraInfoEntity> getProfession() {
                return profession;
            }

            public List<ExtraInfoEntity> getJobStatus() {
                return jobStatus;
            }

            public List<ExtraInfoEntity> getBenefits() {
                return benefits;
            }
        }

        /**
         * One extra group: its display name and the tag strings under it; profession, jobStatus
         * and benefits each hold a list of these.
         */
        public static class ExtraInfoEntity {

            private String name;
            private List<String> tags;

            public String getName() {
                return name;
            }

            public List<String> getTags() {
                return tags;
            }
        }
    }
}
