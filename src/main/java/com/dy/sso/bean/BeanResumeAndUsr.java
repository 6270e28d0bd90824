/*
 * Serializable holder pairing one resume with a map of user records keyed by string; Java
 * serialization succeeds only if the resume and map values are serializable too.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 简历bean
 *
 */
public class BeanResumeAndUsr implements Serializable {
    private BeanResume resume;
    private Map<String,NewUserData.Data.Usr> usr;

    public BeanResume getResume() {
        return resume;
    }

    public void setResume(BeanResume resume) {
        this.resume = resume;
    }

    public Map<String,NewUserData.Data.Usr> getUsr() {
        return usr;
    }

    public void setUsr(Map<String,NewUserData.Data.Usr> usr) {
        this.usr = usr;
    }
}
