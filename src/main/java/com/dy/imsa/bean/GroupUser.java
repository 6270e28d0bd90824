/*
 * Holds a group member's id and role, nested as attrs.role.character. User.isTeacher reads that
 * chain to tell whether a member is a teacher, and treats any missing link as not a teacher.
 */
package com.dy.imsa.bean;

import java.io.Serializable;

/**
 * 群成员: 用户id 以及在群里的角色
 */
public class GroupUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private Attrs attrs;

    public String getUid() {
        return uid;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public static class Attrs implements Serializable {
        private static final long serialVersionUID = 1L;
        private Role role;

        public Role getRole() {
            return role;
        }
    }

    public static class Role implements Serializable {
        private static final long serialVersionUID = 1L;
        /** teacher / student **/
        private String character;

        public String getCharacter() {
            return character;
        }
    }
}
