package com.dy.rcp.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reply of a course's detail: the course (crs), the user's relation to it (joinMode: 10 joined;
 * 50, 60, 100 teaching), its activities (runs one can join), contents (items), what the course
 * shows (visiable), the users it names and the server time.
 */
public class NewlyCourseDetailBean {
    public int code;
    public CourseData data;

    public CourseData getData() {
        return data;
    }

    public static class CourseData {
        public Crs crs;
        public HashMap<String, CardBean.Usr> usr;
        public int joinMode;
        private int status;
        public List<Activity> activity;
        public Ext ext;
        public Form form;
        public Items items;
        public Visiable visiable;
        private ArrayList<Validate> validates;
        private Recent recent;
        private HashMap<String, Object> group;
        public long serverTime;

        public Crs getCrs() {
            return crs;
        }

        public HashMap<String, CardBean.Usr> getUsr() {
            return usr;
        }

        public int getStatus() {
            return status;
        }

        public List<Activity> getActivity() {
            return activity;
        }

        public Items getItems() {
            return items;
        }

        public Visiable getVisiable() {
            return visiable;
        }

        public ArrayList<Validate> getValidates() {
            return validates;
        }

        public Recent getRecent() {
            return recent;
        }

        public HashMap<String, Object> getGroup() {
            return group;
        }

        /**
         * True when no activity is open at the server time: each has ended (an end of 0 never ends).
         */
        public boolean isAllActivityExpired() {
            return getFirstActivity() == null;
        }

        /**
         * The first activity that has not ended at the server time (the device's when none came);
         * null when all have.
         */
        public Activity getFirstActivity() {
            if (activity == null) {
                return null;
            }
            long now = serverTime > 0 ? serverTime : System.currentTimeMillis();
            for (Activity ac : activity) {
                if (ac != null && (ac.getEndTime() <= 0 || ac.getEndTime() > now)) {
                    return ac;
                }
            }
            return null;
        }
        /**
         * An activity (a run) of the course: title, description, price, start and end (0: open)
         * and study duration in milliseconds.
         */
        public static class Activity implements Serializable {
            private String _id;
            private String cid;
            private String title;
            private String desc;
            private float price;
            private long startTime;
            private long endTime;
            private long duration;

            public String get_id() {
                return _id;
            }

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public float getPrice() {
                return price;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public long getDuration() {
                return duration;
            }

            /**
             * Whether it is still open by the device clock.
             */
            public boolean isProgress() {
                return endTime <= 0 || endTime > System.currentTimeMillis();
            }
        }

        /**
         * viableMoney: the user's available coins; point: the course's points.
         */
        public static class Ext {
            private float viableMoney;
            private int point;

            public float getViableMoney() {
                return viableMoney;
            }

            public int getPoint() {
                return point;
            }
        }

        /**
         * The values the user gave in the course's join form, by key.
         */
        public static class Form {
            private HashMap<String, String> validates;

            public HashMap<String, String> getValidates() {
                return validates;
            }
        }

        /**
         * Which parts the course shows.
         */
        public static class Visiable {
            public boolean text;
            public boolean live;
            public boolean paper;
            public boolean service;
            public boolean summary;
        }
    }

    /**
     * The course: type "10" a course, "20" a question bank; access the permissions by role; team
     * the uids of its teachers; period its study hours.
     */
    public static class Crs implements CourseStudy {
        private String id;
        private String uid;
        private String aid;
        private String title;
        public String type;
        public String detailUrl;
        private List<String> source;
        private List<String> imgs;
        private int joined;
        private double credit;
        public double period;
        private List<String> suitable;
        public List<String> team;
        private List<Auth> auth;
        public HashMap<String, Object> access;
        public Attrs attrs;
        public Extra extra;
        private Iids iids;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public List<String> getSource() {
            return source;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public int getJoined() {
            return joined;
        }

        public double getCredit() {
            return credit;
        }

        public List<String> getSuitable() {
            return suitable;
        }

        public List<Auth> getAuth() {
            return auth;
        }

        public HashMap<String, Object> getAccess() {
            return access;
        }

        public Attrs getAttrs() {
            return attrs;
        }

        /**
         * The uids of the course's teachers.
         */
        public List<String> getTeamIds() {
            return team;
        }
        /**
         * The course's content items; text.aid the directory's activity (read by path).
         */
        public static class Iids {
            private Text text;

            public static class Text {
                private String aid;
            }
        }

        /**
         * A certification of the course by an organisation; status "NORMAL" when valid.
         */
        public static class Auth {
            public String orgId;
            public String status;
        }

        /**
         * joinAct: the activity the user joined.
         */
        public static class Extra {
            private String joinAct;

            public String getJoinAct() {
                return joinAct;
            }
        }

        public static class Attrs {
            public Open open;

            public Open getOpen() {
                return open;
            }

            /**
             * ids: the organisations the course is open to; pause_join 1 when joining is paused.
             */
            public static class Open {
                private List<String> ids;
                public int pause_join;

                public List<String> getIds() {
                    return ids;
                }

                public int getPauseJoin() {
                    return pause_join;
                }
            }
        }
    }

    /**
     * The contents of the course: directory (text), appraisals, papers, tests, service and lives.
     */
    public static class Items {
        public Text text;
        public AppraiseList appraise;
        public PaperList paper;
        public TestItems test;
        public Object service;
        public LiveEntity live;

        public static class Text {
            public Idx idx;

            public static class Idx {
                public List<Item> items;
            }
        }

        /**
         * A directory item: t "T1" chapter, "T2" section; i its id; c its content.
         */
        public static class Item {
            public String t;
            public String i;
            public C c;
        }

        public static class C {
            public String title;
        }

        public static class AppraiseList {
            public AppraiseBean.DataEntity list;
        }

        public static class PaperList {
            public List<Paper> list;
        }

        public static class TestItems {
            public TestList list;
        }

        /**
         * The tests (test) and their papers by id (paper).
         */
        public static class TestList {
            public List<TestM> test;
            public LinkedTreeMap<String, Paper> paper;
        }

        /**
         * A test: its papers (aids), open from start_time to end_time, cost_time allowed, multi
         * attempts allowed.
         */
        public static class TestM {
            public String _id;
            public List<String> aids;
            public long cost_time;
            public String desc;
            public long end_time;
            public int multi;
            public long start_time;
            public int status;
            public long time;
            public String title;
        }

        /**
         * A paper: its questions by kind (idx.itemc), advised time (ext.advise_cost, ms) and the
         * user's attempts (exams).
         */
        public static class Paper {
            public String title;
            public String desc;
            public long time;
            public Idx idx;
            public Ext ext;
            public Exams[] exams;

            public static class Idx {
                public Itemc itemc;

                public static class Itemc {
                    public int e_fill;
                    public int e_sel;
                    public int e_text;
                }
            }

            public static class Ext {
                public long advise_cost;
            }

            /**
             * An attempt: exam.status 100 doing, 200 handed in; notc/notp questions not yet
             * corrected; score got; count answered.
             */
            public static class Exams {
                public Exam exam;
                public int notc;
                public int notp;
                public int score;
                public int count;

                public static class Exam {
                    public int status;
                }
            }
        }

        public static class LiveEntity {
            private ListEntity list;

            public ListEntity getList() {
                return list;
            }

            public static class ListEntity {
                private int total;
                private List<DataEntity> data;

                public int getTotal() {
                    return total;
                }

                public List<DataEntity> getData() {
                    return data;
                }

                /**
                 * A live stream: status 100 coming, 200 live, 300 ended...; times in
                 * milliseconds.
                 */
                public static class DataEntity {
                    private String _id;
                    private int status;
                    private String subjectName;
                    private String description;
                    private String userID;
                    private long startTime;
                    private long stopTime;
                    private int appCount;

                    public String get_id() {
                        return _id;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }

                    public String getSubjectName() {
                        return subjectName;
                    }

                    public String getDescription() {
                        return description;
                    }

                    public String getUserID() {
                        return userID;
                    }

                    public long getStartTime() {
                        return startTime;
                    }

                    public long getStopTime() {
                        return stopTime;
                    }

                    public int getAppCount() {
                        return appCount;
                    }
                }
            }
        }
    }

    /**
     * The class starting next: its name and time (ext.class).
     */
    public static class Recent {
        private String _id;
        private String name;
        private Ext ext;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public Ext getExt() {
            return ext;
        }

        public static class Ext {
            @SerializedName("class")
            private ClassX classX;

            public ClassX getClassX() {
                return classX;
            }

            public static class ClassX {
                private long start_time;
                private long end_time;

                public long getStart_time() {
                    return start_time;
                }

                public long getEnd_time() {
                    return end_time;
                }
            }
        }
    }

    /**
     * A field of a course's join form: key its name, value its kind ("string": free text, else a
     * choice of range).
     */
    public static class Validate implements Serializable {
        private String key;
        private String value;
        private ArrayList<String> range;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public ArrayList<String> getRange() {
            return range;
        }
    }
}
