package com.dy.sdk.bean;

import java.util.List;
import java.util.Map;

/**
 * What is uploaded for one key, host and uid: the total time used, and per action key the list of
 * {val, used} of its values. userWrapper is the working map the list is built from and is not
 * sent.
 */
public class ActionRecordBean extends ActionRecordKey {

    /** 总耗时 */
    private long used;

    /** 动作key -> [{val, used}] */
    private Map<String, List<Map<String, Object>>> user;

    /** 动作key -> 动作值 -> {val, used} */
    private transient Map<String, Map<String, Map<String, Object>>> userWrapper;

    public ActionRecordBean() {
    }

    public ActionRecordBean(ActionRecordKey key) {
        super(key);
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public Map<String, List<Map<String, Object>>> getUser() {
        return user;
    }

    public void setUser(Map<String, List<Map<String, Object>>> user) {
        this.user = user;
    }

    public Map<String, Map<String, Map<String, Object>>> getUserWrapper() {
        return userWrapper;
    }

    public void setUserWrapper(Map<String, Map<String, Map<String, Object>>> userWrapper) {
        this.userWrapper = userWrapper;
    }
}
