package com.dy.sso.bean;

import java.io.Serializable;

import java.util.List;

/**
 * The parts of a user (attrs of the user answer): basic profile, private account data, role,
 * certification, extra profile and, for an organisation account, its information. Parsed with
 * gson.
 */
public class Attrs implements Serializable {

    private Basic basic;
    private Private privated;
    private Role role;
    private Certification certification;
    private Extra extra;
    private OrgInfo orgInfo;

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }

    public Private getPrivated() {
        return privated;
    }

    public void setPrivated(Private privated) {
        this.privated = privated;
    }

    public Role getRole() {
        return role;
    }

    public Certification getCertification() {
        return certification;
    }

    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    /**
     * 基本资料
     */
    public static class Basic implements Serializable {
        private String nickName;
        private String avatar;
        /**
         * 签名
         */
        private String desc;
        /**
         * 0 未设置, 1 男, 2 女; null while not set here, so an update without it leaves it out
         */
        private Integer gender;
        private String email;
        /**
         * 机构简称
         */
        private String ono;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getGender() {
            return gender == null ? 0 : gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * 账号的私有资料: bound phone, member number, passwords set, bound WeChat, origin (0 a
     * registered account, otherwise a tourist)
     */
    public static class Private implements Serializable {
        private String phone;
        private String no;
        private int origin;
        /**
         * 1 while the account has no login password of its own (made with an SMS code or as a
         * tourist), 0 once one is set.
         */
        private int pwd;
        /**
         * 1 once a pay password is set, 0 before.
         */
        private int payPwd;
        private Weixin weixin;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public int getOrigin() {
            return origin;
        }

        public void setPwd(int pwd) {
            this.pwd = pwd;
        }

        public void setPayPwd(int payPwd) {
            this.payPwd = payPwd;
        }

        public boolean isSetLoginPwd() {
            return pwd == 0;
        }

        public boolean isSetPayPwd() {
            return payPwd == 1;
        }

        /**
         * A WeChat account is bound while its union id is known (an empty one included).
         */
        public boolean isBindingWeixin() {
            return weixin != null && weixin.getUnionId() != null;
        }

        public Weixin getWeixin() {
            return weixin;
        }

        public void setWeixin(Weixin weixin) {
            this.weixin = weixin;
        }

        /**
         * 绑定的微信
         */
        public class Weixin implements Serializable {
            private String openId;
            private String unionId;

            public String getOpenId() {
                return openId;
            }

            public String getUnionId() {
                return unionId;
            }

            /**
             * Set when this device binds (an empty id, the real one is not known) or unbinds
             * (null): an unbound account keeps no open id either.
             */
            public void setUnionId(String unionId) {
                this.unionId = unionId;
                if (unionId == null) {
                    openId = null;
                }
            }
        }
    }

    /**
     * 角色: 100 when the user has the role
     */
    public static class Role implements Serializable {
        private int ORG_ADMIN;
        private int ORG_TEACHER;
        private int CUSTOM_SERVICE;

        public int getORG_ADMIN() {
            return ORG_ADMIN;
        }

        public int getCUSTOM_SERVICE() {
            return CUSTOM_SERVICE;
        }

        public int getORG_TEACHER() {
            return ORG_TEACHER;
        }
    }

    /**
     * 机构信息
     */
    public static class OrgInfo implements Serializable {
        private String name;
        private List<String> logo;
        private String website;
        private String industry;
        private String scale;
        private String nature;

        public String getName() {
            return name;
        }

        public List<String> getLogo() {
            return logo;
        }

        public String getWebsite() {
            return website;
        }

        public String getIndustry() {
            return industry;
        }

        public String getScale() {
            return scale;
        }

        public String getNature() {
            return nature;
        }
    }
}
