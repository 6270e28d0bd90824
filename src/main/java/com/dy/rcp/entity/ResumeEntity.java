/*
 * Holds the user's applications together with lookup maps. Each DeliveryEntity names its position
 * by rctId and its company by rctOwnerId. A caller resolves these ids through recruit and usr and
 * reads each written test's state from examInfo. All four collections have getters and no setters,
 * and a key missing from any map gives null.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.sso.bean.NewUserData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of the user's applications (deliverys) with the positions, companies and written tests
 * they name.
 */
public class ResumeEntity {
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<DeliveryEntity> deliverys;
        private Map<String, FindJobPositionEntity> recruit;
        private Map<String, NewUserData.Data.Usr> usr;
        /**
         * This is declared as a HashMap, unlike the other maps, so its getter returns the concrete
         * type. Looking up an application that has no written test gives null.
         */
        private HashMap<String, Exam> examInfo;

        public List<DeliveryEntity> getDeliverys() {
            return deliverys;
        }

        public Map<String, FindJobPositionEntity> getRecruit() {
            return recruit;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }

        public HashMap<String, Exam> getExamInfo() {
            return examInfo;
        }

        /**
         * An application (rctId: the position, rctOwnerId: the company) with its status and time.
         */
        public static class DeliveryEntity {
            private String _id;
            private String rctId;
            private String rctOwnerId;
            private String status;
            private long createTime;
            /**
             * attrs.change.reason is three levels deep, and any level is null when the reply lacks
             * it, so each level needs a check before the reason is read.
             */
            private Attrs attrs;

            public String get_id() {
                return _id;
            }

            public String getRctId() {
                return rctId;
            }

            public String getRctOwnerId() {
                return rctOwnerId;
            }

            public String getStatus() {
                return status;
            }

            public long getCreateTime() {
                return createTime;
            }

            public Attrs getAttrs() {
                return attrs;
            }

            public static class Attrs {
                private Change change;

                public Change getChange() {
                    return change;
                }

                /**
                 * Why the application's state changed.
                 */
                public static class Change {
                    private String reason;

                    public String getReason() {
                        return reason;
                    }
                }
            }
        }

        public static class Exam {
            /**
             * This is an int, while the application's status is a String, so the two compare
             * differently: == for the test, equals for the application.
             */
            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}
