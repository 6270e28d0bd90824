/*
 * Holds a response code and an EData with a list of test items plus papers in a Gson LinkedTreeMap
 * keyed by string.
 */
package com.dy.rcp.bean;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class EvaluationBean {
    public int code;
    public EData data;
    public class EData {
        public List<NewlyCourseDetailBean.Items.TestM> test;
        public LinkedTreeMap<String, NewlyCourseDetailBean.Items.Paper> paper;
    }
}
