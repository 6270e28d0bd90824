package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 用户资料的修改 (usr/api/update): the user id and the attrs parts to change, sent as JSON.
 */
public class SsoUpdateInfo implements Serializable {

    private String id;
    private Attrs attrs;

    public void setId(String id) {
        this.id = id;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }
}
