/*
 * Represents a group of any kind and links it with a local conversation record. fromMsgG rebuilds
 * a partial group from a conversation, carrying only id, name, image and role, and toMsgG creates
 * a fresh conversation from a group. Members in us are used for the teacher check in User and for
 * id lists. isOwner compares the local user id with both the creator and the group master.
 */
package com.dy.imsa.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群(讨论组、课程群、班级、问答群). type 为群的角色, 见 ImDbI.MSG_ROLE_*.
 */
public class StudyGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _id;
    private String name;
    private String img;
    /**
     * Used as the conversation role in toMsgG, and fromMsgG fills it from role_g, so both
     * directions keep it.
     */
    private int type;
    private int count;
    /** 创建者 **/
    private String oid;
    /** 所属课程 **/
    private String pid;
    private String courseName;
    /** 群主 **/
    private String master;
    /** 成员是否可以邀请 **/
    private boolean allowInvite;
    private List<GroupUser> us;
    private Attrs attrs;

    public static StudyGroup fromMsgG(ImDb.MsgG msgG) {
        // Other fields stay at their defaults (count 0, us null, allowInvite false), so a group
        // built here lacks members until reloaded.
        StudyGroup g = new StudyGroup();
        g._id = msgG.id_g;
        g.name = msgG.alias_g;
        g.img = msgG.img_g;
        g.type = msgG.role_g;
        return g;
    }

    public ImDb.MsgG toMsgG() {
        long now = System.currentTimeMillis();
        // Sort time and last time argument are both set to now.
        return new ImDb.MsgG(_id, name, null, img, ImDbI.MSG_T_N, now, ImDbI.MG_S_N, type, now);
    }

    /**
     * 我是否创建了该群
     */
    public boolean isOwner(Context ctx) {
        String mine = ImDbI.loadMineId(ctx);
        // True when the local id matches either the creator or the master; an empty local id
        // always gives false.
        return !TextUtils.isEmpty(mine) && (mine.equals(oid) || mine.equals(master));
    }

    public List<String> getGroupUserIds() {
        // A null member list gives an empty list. Ids follow member order and may include a null
        // uid.
        List<String> ids = new ArrayList<>();
        if (us != null) {
            for (GroupUser u : us) {
                ids.add(u.getUid());
            }
        }
        return ids;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getOid() {
        return oid;
    }

    public String getPid() {
        return pid;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getMaster() {
        return master;
    }

    public boolean isAllowInvite() {
        return allowInvite;
    }

    public List<GroupUser> getUs() {
        return us;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public static class Attrs implements Serializable {
        private static final long serialVersionUID = 1L;
        private Basic basic;

        public Basic getBasic() {
            return basic;
        }
    }

    public static class Basic implements Serializable {
        private static final long serialVersionUID = 1L;
        private String course_title;

        public String getCourse_title() {
            return course_title;
        }
    }
}
