/*
 * Response holder with an int status code and the resume returned as data; code reads 0 until set.
 */
package com.dy.sso.bean;

/**
 * 接口返回值
 *
 */
public class ResumeAddReturnBean {
    private BeanResume data;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BeanResume getData() {
        return data;
    }

    public void setData(BeanResume data) {
        this.data = data;
    }
}
