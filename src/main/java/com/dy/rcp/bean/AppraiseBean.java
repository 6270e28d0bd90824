/*
 * Parsed reply for one page of a course's appraisals. Each AppsEntity holds a vote in ScoresEntity
 * and a list of ContentsEntity texts with their uid, and the user map gives the named users as
 * CardBean.Usr. The Statistic list gives the number of appraisals per vote value. Most fields can
 * be changed through setters, but AppsEntity's target, time, scores and contents are read-only
 * after parsing.
 */
package com.dy.rcp.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of a course's appraisals: one page of them (apps), the count of each vote (statistics),
 * the users they name and the server time.
 */
public class AppraiseBean {
    private int code;
    private DataEntity data;

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private List<AppsEntity> apps;
        private List<Statistic> statistics;
        /**
         * The same user type as the circle's post list, so getNickName behaves the same way here.
         * get returns null for a key that isn't present, so check the user for null before reading
         * it.
         */
        private HashMap<String, CardBean.Usr> user;
        private int total;
        private long serveTime;

        public List<AppsEntity> getApps() {
            return apps;
        }

        public void setApps(List<AppsEntity> apps) {
            this.apps = apps;
        }

        public List<Statistic> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<Statistic> statistics) {
            this.statistics = statistics;
        }

        public HashMap<String, CardBean.Usr> getUser() {
            return user;
        }

        public void setUser(HashMap<String, CardBean.Usr> user) {
            this.user = user;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public long getServeTime() {
            return serveTime;
        }

        public void setServeTime(long serveTime) {
            this.serveTime = serveTime;
        }

        /**
         * An appraisal of a user (target: the course) with its vote (scores) and its texts (the
         * first is the appraisal, the others replies).
         */
        public static class AppsEntity {
            private String id;
            private String target;
            private long time;
            private ScoresEntity scores;
            /**
             * The appraisal text is getContents().get(0).getText(). An empty list makes get(0)
             * throw, and a null list makes the call itself fail.
             */
            private List<ContentsEntity> contents;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTarget() {
                return target;
            }

            public long getTime() {
                return time;
            }

            public ScoresEntity getScores() {
                return scores;
            }

            public List<ContentsEntity> getContents() {
                return contents;
            }

            /**
             * vote: 1 good, 2 fair, 3 bad.
             */
            public static class ScoresEntity {
                private int vote;

                public int getVote() {
                    return vote;
                }
            }

            public static class ContentsEntity {
                private String cid;
                private String uid;
                private String text;
                private long time;

                public String getCid() {
                    return cid;
                }

                public String getUid() {
                    return uid;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public long getTime() {
                    return time;
                }

                public void setTime(long time) {
                    this.time = time;
                }
            }
        }
    }

    /**
     * Number of appraisals with one vote.
     */
    public static class Statistic {
        /**
         * Public fields with accessors as well. For example, vote 1 with count 12 means twelve
         * good appraisals, using ScoresEntity's vote values. It is declared on AppraiseBean
         * itself, so it is named AppraiseBean.Statistic.
         */
        public int vote;
        public int count;

        public int getVote() {
            return vote;
        }

        public void setVote(int vote) {
            this.vote = vote;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
