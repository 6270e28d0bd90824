/*
 * Holds the attrs.org.infoes part of a user's data as nested classes, with one InfoesEntity per
 * organisation application. Every level implements Serializable, so the whole tree can go into an
 * Intent or Bundle. Gson maps fields by name, so each field name is a JSON key.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 机构认证申请: the organisation part of a user's attrs, a list of applications (infoes) to join
 * organisations. Sent to and read from the sign-on server with gson.
 */
public class ApplyAuthbean implements Serializable {

    /**
     * Each level (attrs, org, infoes) is null when its key is missing from the JSON, so readers
     * check each one before going deeper.
     */
    private AttrsEntity attrs;

    public AttrsEntity getAttrs() {
        return attrs;
    }

    public void setAttrs(AttrsEntity attrs) {
        this.attrs = attrs;
    }

    public static class AttrsEntity implements Serializable {
        private OrgEntity org;

        public OrgEntity getOrg() {
            return org;
        }

        public void setOrg(OrgEntity org) {
            this.org = org;
        }

        public static class OrgEntity implements Serializable {
            private List<InfoesEntity> infoes;

            public List<InfoesEntity> getInfoes() {
                return infoes;
            }

            public void setInfoes(List<InfoesEntity> infoes) {
                this.infoes = infoes;
            }

            /**
             * One application: the organisation, the name and job number given, the year joined,
             * and its review status (100 申请中, 10 or 1 已通过, otherwise 未通过 with vmsg).
             */
            public static class InfoesEntity implements Serializable {
                /**
                 * Names such as orgid, job_no and join_time are the JSON keys as they are;
                 * renaming one stops Gson from filling it.
                 */
                private String orgid;
                private String orgName;
                private String name;
                private String job_no;
                private long join_time;
                /**
                 * 0, the default when the JSON has no status, is not one of the pending or passed
                 * values, so such an entry falls into the 未通过 case.
                 */
                private int status;
                /**
                 * 审核意见
                 */
                private String vmsg;
                /**
                 * tags and type stay null when the JSON has no such key; type holds a list of
                 * numbers, not a single value.
                 */
                private List<String> tags;
                private List<Integer> type;

                public String getOrgid() {
                    return orgid;
                }

                public void setOrgid(String orgid) {
                    this.orgid = orgid;
                }

                public String getOrgName() {
                    return orgName;
                }

                public void setOrgName(String orgName) {
                    this.orgName = orgName;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getJob_no() {
                    return job_no;
                }

                public void setJob_no(String job_no) {
                    this.job_no = job_no;
                }

                public long getJoin_time() {
                    return join_time;
                }

                public void setJoin_time(long join_time) {
                    this.join_time = join_time;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public String getVmsg() {
                    return vmsg;
                }

                public void setTags(List<String> tags) {
                    this.tags = tags;
                }

                public List<Integer> getType() {
                    return type;
                }

                public void setType(List<Integer> type) {
                    this.type = type;
                }
            }
        }
    }
}
