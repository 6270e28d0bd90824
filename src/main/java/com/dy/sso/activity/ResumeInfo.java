package com.dy.sso.activity;

import com.dy.sso.bean.BeanResume;

import java.io.Serializable;

/**
 * The resume part shown with a company evaluation: the evaluator's basic information.
 */
public class ResumeInfo implements Serializable {

    private BeanResume.OwnerInfo ownerInfo;

    public BeanResume.OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }
}
