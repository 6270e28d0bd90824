/*
 * Holds a recruit resume as gson fills it. The list parts are built from entry classes that share
 * fields through small base classes: Period gives an _id and begin/end times to education, work,
 * training and internship entries. OrgPeriod adds an organisation and content for the last two.
 * Named gives _id, name and type to skill groups and certificates. Constructors taking begin and
 * end build entries on the device, while those taking only an _id build rows that carry nothing
 * else.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 简历: the resume and its parts as the recruit server answers them (parsed with gson). type is
 * the change asked for when the resume is sent back ("add", "update", "remove").
 */
public class BeanResume implements Serializable {

    /**
     * Has a getter and no setter, so it only gets a value when the answer is parsed.
     */
    private String _id;
    /**
     * Stays null after parsing unless the answer has it or setType is called before the resume is
     * sent back.
     */
    private String type;
    private OwnerInfo ownerInfo;
    private Contact contact;
    private Will will;
    /**
     * Each list is null when the answer leaves that part out. The getters hand back the stored
     * list itself, so a caller that changes it changes this resume.
     */
    private List<Education> education;
    private List<Work> work;
    private List<Train> train;
    private List<Internship> internship;
    private List<Specialty> specialty;
    private List<Production> production;
    private List<Certificate> certificate;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public Contact getContact() {
        return contact;
    }

    public Will getWill() {
        return will;
    }

    public List<Education> getEducation() {
        return education;
    }

    public void setEducation(List<Education> education) {
        this.education = education;
    }

    public List<Work> getWork() {
        return work;
    }

    public void setWork(List<Work> work) {
        this.work = work;
    }

    public List<Train> getTrain() {
        return train;
    }

    public void setTrain(List<Train> train) {
        this.train = train;
    }

    public List<Internship> getInternship() {
        return internship;
    }

    public void setInternship(List<Internship> internship) {
        this.internship = internship;
    }

    public List<Specialty> getSpecialty() {
        return specialty;
    }

    public List<Production> getProduction() {
        return production;
    }

    public List<Certificate> getCertificate() {
        return certificate;
    }

    /**
     * 基本信息: name, avatar, job status, years of work, English level, ID number, when work can start, native place
     */
    public static class OwnerInfo implements Serializable {
        private String name;
        private String avatar;
        private String status;
        private String expe;
        private String english;
        private String code;
        /**
         * A primitive, so it reads 0 rather than null when the answer omits it.
         */
        private long toTime;
        /**
         * A list of place parts, null when absent; the setter stores the caller's list as is.
         */
        private List<String> nativePlace;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getExpe() {
            return expe;
        }

        public void setExpe(String expe) {
            this.expe = expe;
        }

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getToTime() {
            return toTime;
        }

        public void setToTime(long toTime) {
            this.toTime = toTime;
        }

        public List<String> getNativePlace() {
            return nativePlace;
        }

        public void setNativePlace(List<String> nativePlace) {
            this.nativePlace = nativePlace;
        }
    }

    /**
     * 联系方式; emailHad is 1 once an email was saved in the resume
     */
    public static class Contact implements Serializable {
        private String phone;
        private String email;
        private String qq;
        /**
         * Primitive with only a getter: 0 unless the parsed answer gives another value.
         */
        private int emailHad;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public int getEmailHad() {
            return emailHad;
        }
    }

    /**
     * 求职意向: job nature, salary, positions and places
     */
    public static class Will implements Serializable {
        private String property;
        private String pay;
        private List<String> post;
        /**
         * WorkLocation adds no member to Region, so each place holds Region's fields under its own
         * type.
         */
        private List<WorkLocation> location;

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public List<String> getPost() {
            return post;
        }

        public void setPost(List<String> post) {
            this.post = post;
        }

        public List<WorkLocation> getLocation() {
            return location;
        }

        public void setLocation(List<WorkLocation> location) {
            this.location = location;
        }


        /**
         * 期望工作地点
         */
        public static class WorkLocation extends Region {
        }
    }

    /**
     * An entry that spans a time (education, work, training, internship); a placeholder row
     * ("[%netWork%]", "[%notData%]", "[%loadError%]") carries only its _id.
     */
    public static class Period implements Serializable {
        /**
         * For a placeholder row this holds the marker string instead of a server id.
         */
        private String _id;
        /**
         * begin and end are primitives, 0 for a placeholder row or when the answer omits them.
         */
        private long begin;
        private long end;

        /**
         * Package-private: the subclasses below reach it through their own public no-argument
         * constructors.
         */
        Period() {
        }

        /**
         * Only _id is set; begin and end stay 0.
         */
        Period(String _id) {
            this._id = _id;
        }

        /**
         * _id stays null here until set_id gives it one.
         */
        Period(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public long getBegin() {
            return begin;
        }

        public void setBegin(long begin) {
            this.begin = begin;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }
    }

    /**
     * 教育经历
     */
    public static class Education extends Period {
        private String school;
        private String college;
        private String edu;
        private String specialty;
        private List<String> category;
        private String desc;

        public Education() {
        }

        public Education(String _id) {
            super(_id);
        }

        /**
         * A new entry; the comma-joined category, e.g. "a,b", becomes the list [a, b].
         */
        public Education(long begin, long end, String school, String college, String edu, String category,
                         String specialty, String desc) {
            super(begin, end);
            this.school = school;
            this.college = college;
            this.edu = edu;
            // The list is always created, so an entry built with this constructor never has a null
            // category, even when category is null (it is then empty).
            this.category = new ArrayList<>();
            // Guards the split, which would throw on a null string.
            if (category != null) {
                this.category.addAll(splitCategory(category));
            }
            this.specialty = specialty;
            this.desc = desc;
        }

        /**
         * The comma-joined category as a list, e.g. "a, b,,c" gives [a, b, c].
         */
        public static List<String> splitCategory(String category) {
            List<String> list = new ArrayList<>();
            // split without a limit drops trailing empty pieces, and the check below drops the
            // inner ones. "a,,b," gives a, "", b, and "" is then skipped.
            for (String s : category.split(",")) {
                // Pieces of only spaces are skipped; the kept ones are stored trimmed, so " b "
                // becomes "b".
                if (!s.trim().isEmpty()) list.add(s.trim());
            }
            return list;
        }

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

        public String getEdu() {
            return edu;
        }

        public void setEdu(String edu) {
            this.edu = edu;
        }

        public String getSpecialty() {
            return specialty;
        }

        public void setSpecialty(String specialty) {
            this.specialty = specialty;
        }

        public List<String> getCategory() {
            return category;
        }

        public void setCategory(List<String> category) {
            this.category = category;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * 工作经历; title is the company
     */
    public static class Work extends Period {
        private String title;
        private String department;
        private String postName;
        private String city;
        private String content;

        public Work() {
        }

        public Work(String _id) {
            super(_id);
        }

        /**
         * The argument order (title, city, department, postName) differs from the field order, so
         * callers must pass the city second.
         */
        public Work(long begin, long end, String title, String city, String department, String postName,
                    String content) {
            super(begin, end);
            this.title = title;
            this.city = city;
            this.department = department;
            this.postName = postName;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * An entry spent at an organisation (training, internship) with what was done there
     */
    public static class OrgPeriod extends Period {
        private String org;
        private String content;

        OrgPeriod() {
        }

        OrgPeriod(String _id) {
            super(_id);
        }

        /**
         * Sets only the period and organisation fields; the subclass constructors add their own
         * fields after this call.
         */
        OrgPeriod(long begin, long end, String org, String content) {
            super(begin, end);
            this.org = org;
            this.content = content;
        }

        public String getOrg() {
            return org;
        }

        public void setOrg(String org) {
            this.org = org;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 培训经历; type "platform" for a course of this platform (cid, score), which can not be edited
     */
    public static class Train extends OrgPeriod {
        private String title;
        /**
         * type, cid and score have getters only, so they come solely from parsing.
         */
        private String type;
        private String cid;
        private String score;

        public Train() {
        }

        public Train(String _id) {
            super(_id);
        }

        /**
         * Leaves type, cid and score null, so a training entry made on the device never has type
         * "platform".
         */
        public Train(long begin, long end, String title, String org, String content) {
            super(begin, end, org, content);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getCid() {
            return cid;
        }

        public String getScore() {
            return score;
        }
    }

    /**
     * 实习经历
     */
    public static class Internship extends OrgPeriod {
        private String postName;

        public Internship() {
        }

        public Internship(String _id) {
            super(_id);
        }

        /**
         * Arguments run org, postName, content; the org and content go to OrgPeriod, and postName
         * is kept here.
         */
        public Internship(long begin, long end, String org, String postName, String content) {
            super(begin, end, org, content);
            this.postName = postName;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }
    }

    /**
     * A part of the resume with a name and a type: a group of skills, a certificate
     */
    public static class Named implements Serializable {
        private String _id;
        private String name;
        private String type;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 专业技能: a group of tags (type "self" for the user's own) or of skills with scores
     */
    public static class Specialty extends Named {
        private List<String> tags;
        private List<Skill> skill;
        /**
         * Raw List, transient so neither Java serialization nor gson writes it; it lives only
         * while this object is held in memory.
         */
        private transient List tempSkill;
        /**
         * Defaults to false, so a new or freshly parsed group reports isFirst() as true.
         */
        private transient boolean folded;

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public List<Skill> getSkill() {
            return skill;
        }

        /**
         * The skills folded away by the view (not sent to the server).
         */
        public List getTempSkill() {
            // Created on first use because a transient field comes back null after
            // deserialization. Later calls return the same list, so items the caller adds to it
            // are kept.
            if (tempSkill == null) {
                tempSkill = new ArrayList();
            }
            return tempSkill;
        }

        public boolean isFirst() {
            // Reads folded inverted: isFirst() is true exactly while folded is false.
            return !folded;
        }

        public void setFirst(boolean first) {
            // setFirst(false) stores folded = true, and isFirst() then returns false.
            this.folded = !first;
        }

        /**
         * A skill with the score reached of its total
         */
        public static class Skill implements Serializable {
            private String name;
            private String type;
            /**
             * score is how much of total was reached, e.g. score 3.5 with total 5; both are 0 when
             * missing.
             */
            private float score;
            private int total;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public float getScore() {
                return score;
            }

            public int getTotal() {
                return total;
            }
        }
    }

    /**
     * 作品
     */
    public static class Production implements Serializable {
        /**
         * All four fields have getters only, so a Production only gets values from the parsed
         * answer.
         */
        private String _id;
        private String title;
        private String url;
        private String desc;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 证书: an uploaded picture (fid) or one picked on this device and not yet uploaded (local)
     */
    public static class Certificate extends Named {
        /**
         * fid names the uploaded file, local the path picked on this device, and url where the
         * picture can be loaded; each is null until set.
         */
        private String fid;
        private String local;
        private String url;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getLocal() {
            return local;
        }

        public void setLocal(String local) {
            this.local = local;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Certificates of the platform (type "platform") can not be edited.
         */
        public boolean isCanEdit() {
            // The constant is compared first, so a certificate whose type is null counts as
            // editable. For example, type "self" gives true and type "platform" gives false.
            return !"platform".equals(getType());
        }
    }
}
