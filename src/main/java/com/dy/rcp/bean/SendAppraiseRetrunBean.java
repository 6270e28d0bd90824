package com.dy.rcp.bean;

/**
 * Reply of a new appraisal: the appraisal as saved.
 */
public class SendAppraiseRetrunBean {
    private int code;
    private AppraiseBean.DataEntity.AppsEntity data;

    public AppraiseBean.DataEntity.AppsEntity getData() {
        return data;
    }

    public void setData(AppraiseBean.DataEntity.AppsEntity data) {
        this.data = data;
    }
}
