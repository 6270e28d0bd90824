/*
 * Holds one row of the address book: either a user or study group in target, or, when isNull is
 * set, a load-more row carrying its pager and load state. gid is written only from outside and
 * read only by isTeacher, which combines the group with the target's own teacher flag.
 */
package com.dy.imsa.bean;

import com.dy.imsa.im.addresslist.AddressListApi;
import com.dy.imsa.util.handler.NumberPager;

/**
 * 通讯录中的一行: 一个用户或群(target), 或者"加载更多"行(isNull, 带分页 pager 和加载状态 state).
 */
public class AddressChild {
    /** 所在分组 **/
    private String gid;
    /** 用户或群的id **/
    private String cid;
    private String title;
    private String avatar;
    private int defaultResId;
    /**
     * Typed Object, but the two setTarget overloads let only a User or a StudyGroup, or null, be
     * stored.
     */
    private Object target;
    /**
     * Marks the load-more row; its paging lives in pager and its progress in state, whose values
     * callers choose.
     */
    private boolean isNull;
    private int state;
    private NumberPager pager;

    public void setGid(String gid) {
        this.gid = gid;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getDefaultResId() {
        return defaultResId;
    }

    public void setDefaultResId(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(User target) {
        this.target = target;
    }

    public void setTarget(StudyGroup target) {
        this.target = target;
    }

    /**
     * "我的教师"分组中的用户, 或标为老师的用户
     */
    public boolean isTeacher() {
        // Calling equals on the constant keeps a null gid from failing. A User marked as teacher
        // counts in any group, while a StudyGroup target counts only in the teacher group.
        return AddressListApi.GID_TEACHER.equals(gid) || (target instanceof User && ((User) target).isTeacher());
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public NumberPager getPager() {
        return pager;
    }

    public void setPager(NumberPager pager) {
        this.pager = pager;
    }
}
