/*
 * Builds the archive or experience part of a user's attrs, as a body for an update request, by
 * filling nested beans through their setters. The outer bean holds one Attrs, and that Attrs holds
 * two ArchiveEntity slots with the same shape, so one set of entry classes serves both parts. Each
 * ArchiveEntity carries three lists: certificates, education entries and work entries.
 * UserAuthInfo reuses ArchiveEntity to read the same parts back, so a field renamed here changes
 * both the request sent and the answer parsed. A part that is never set stays null.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户档案的修改 (sent as JSON to usr/api/update): the archive (teachers) or experience (students)
 * part of attrs, with certificates, education and work entries.
 */
public class UpdateUserInfoBean implements Serializable {

    /**
     * Public as well as settable, and there is no getter, so other code reads the field directly;
     * both routes write the same reference.
     */
    public Attrs attrs;

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    /**
     * This nested Attrs is a separate type from com.dy.sso.bean.Attrs; it has only these two slots
     * and no getters.
     */
    public static class Attrs implements Serializable {
        private ArchiveEntity archive;
        /**
         * Same entry type as archive, so a caller fills one or the other with identical lists and
         * sets it through the matching setter.
         */
        private ArchiveEntity experience;

        public void setArchive(ArchiveEntity archive) {
            this.archive = archive;
        }

        public void setExperience(ArchiveEntity experience) {
            this.experience = experience;
        }
    }

    /**
     * The setters store the caller's list itself, so a list changed after setting is changed in
     * the bean too. A null list and an empty list are kept apart.
     */
    public static class ArchiveEntity implements Serializable {
        private List<CertificationEntity> certification;
        private List<EducationEntity> education;
        /**
         * Holds ExpecEntity work entries, each with company, department, content and a time range.
         */
        private List<ExpecEntity> expec;

        public List<CertificationEntity> getCertification() {
            return certification;
        }

        public void setCertification(List<CertificationEntity> certification) {
            this.certification = certification;
        }

        public List<EducationEntity> getEducation() {
            return education;
        }

        public void setEducation(List<EducationEntity> education) {
            this.education = education;
        }

        public List<ExpecEntity> getExpec() {
            return expec;
        }

        public void setExpec(List<ExpecEntity> expec) {
            this.expec = expec;
        }

        /**
         * 资格证书: its picture and description
         */
        public static class CertificationEntity implements Serializable {
            private String img;
            private String desc;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * 教育经历
         */
        public static class EducationEntity implements Serializable {
            private String school;
            private String college;
            private String major;
            /**
             * Both times default to 0 until set, and nothing here checks that endTime is not
             * before startTime.
             */
            private long startTime;
            private long endTime;

            public String getSchool() {
                return school;
            }

            public void setSchool(String school) {
                this.school = school;
            }

            public String getCollege() {
                return college;
            }

            public void setCollege(String college) {
                this.college = college;
            }

            public String getMajor() {
                return major;
            }

            public void setMajor(String major) {
                this.major = major;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }
        }

        /**
         * 工作经历
         */
        public static class ExpecEntity implements Serializable {
            private String company;
            private String department;
            private String content;
            /**
             * Same time fields as EducationEntity, with the same default of 0 and no ordering
             * check.
             */
            private long startTime;
            private long endTime;

            public String getCompany() {
                return company;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public String getDepartment() {
                return department;
            }

            public void setDepartment(String department) {
                this.department = department;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }
        }
    }
}
