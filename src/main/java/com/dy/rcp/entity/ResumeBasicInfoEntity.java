package com.dy.rcp.entity;

import com.dy.sso.bean.Attrs;

/**
 * The change of a resume's basic information: the user's attributes.
 */
public class ResumeBasicInfoEntity {
    private Attrs attrs;

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }
}
