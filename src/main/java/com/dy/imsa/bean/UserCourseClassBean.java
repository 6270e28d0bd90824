package com.dy.imsa.bean;

import com.dy.sso.bean.NewUserData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 我的课程(cs)和班级(gs), 以及课程邀请的详情(crs, usr, 角色, 处理状态).
 */
public class UserCourseClassBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<CsBean> cs;
        private List<GsBean> gs;
        private int cs_count;
        private int gs_count;
        private AlertListBean.CrsBean crs;
        private Map<String, NewUserData.Data.Usr> usr;
        /** 邀请的处理状态 **/
        private String opstatus;
        /** 处理人 **/
        private String opuid;
        private Role role;
        private ExtBean ext;
        /** 服务器时间 **/
        private long current_time;

        public long getCurrent_time() {
            return current_time;
        }

        public List<CsBean> getCs() {
            return cs;
        }

        public List<GsBean> getGs() {
            return gs;
        }

        public int getCs_count() {
            return cs_count;
        }

        public int getGs_count() {
            return gs_count;
        }

        public AlertListBean.CrsBean getCrs() {
            return crs;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }

        public String getOpstatus() {
            return opstatus;
        }

        public String getOpuid() {
            return opuid;
        }

        public Role getRole() {
            return role;
        }

        public ExtBean getExt() {
            return ext;
        }

        /**
         * 课程
         */
        public static class CsBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String _id;
            private String title;
            /** 该课程下的班级, 由客户端归类 **/
            private List<GsBean> listGs;

            public String get_id() {
                return _id;
            }

            public String getTitle() {
                return title;
            }

            public List<GsBean> getListGs() {
                return listGs;
            }

            public void setListGs(List<GsBean> listGs) {
                this.listGs = listGs;
            }
        }

        /**
         * 班级: status 为 END 时已结束
         */
        public static class GsBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String gid;
            private String cid;
            private String name;
            private long s_time;
            private long e_time;
            /** 有效期 **/
            private long v_time;
            private String status;
            private Auth auth;

            public String getGid() {
                return gid;
            }

            public String getName() {
                return name;
            }

            public long getS_time() {
                return s_time;
            }

            public long getE_time() {
                return e_time;
            }

            public long getV_time() {
                return v_time;
            }

            public String getStatus() {
                return status;
            }

            public Auth getAuth() {
                return auth;
            }

            /**
             * 我在班级中的角色, 100 为是
             */
            public static class Auth implements Serializable {
                private static final long serialVersionUID = 1L;
                private int classAssistant;
                private int classTeacher;

                public int getClassAssistant() {
                    return classAssistant;
                }

                public int getClassTeacher() {
                    return classTeacher;
                }
            }
        }

        /**
         * 邀请的角色: 班级助教、班级教师、课程助教
         */
        public static class Role implements Serializable {
            private static final long serialVersionUID = 1L;
            private RoleStatus classAssistant;
            private RoleStatus classTeacher;
            private String assistant;

            public RoleStatus getClassAssistant() {
                return classAssistant;
            }

            public RoleStatus getClassTeacher() {
                return classTeacher;
            }

            public String getAssistant() {
                return assistant;
            }
        }

        /**
         * 角色所在的班级
         */
        public static class RoleStatus implements Serializable {
            private static final long serialVersionUID = 1L;
            private List<String> gids;
            private String status;
        }

        /**
         * 邀请附言以及拒绝理由
         */
        public static class ExtBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String remark;
            private String refuseRemark;

            public String getRemark() {
                return remark;
            }

            public String getRefuseRemark() {
                return refuseRemark;
            }
        }
    }
}
