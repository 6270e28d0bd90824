/*
 * Routes a course entry to the screen that shows it, and provides the plain Serializable
 * implementation of CourseStudy used for that. startCourseContent checks the entry's detail URL
 * and the type that Config.getCourseCocosOrH5 reports for its source list, then opens
 * CourseNewLinkActivity or CourseContentActivity, or nothing. get copies a
 * NewlyCourseDetailBean.Crs into a new instance.
 */
package com.dy.rcp.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseNewLinkActivity;
import com.dy.rcp.cofig.Config;

import java.io.Serializable;
import java.util.List;

public class CourseStudyImpl implements CourseStudy, Serializable {
    private static final long serialVersionUID = 7642700157587647846L;
    String detailUrl, id, title, uid, aid;
    List<String> source;

    /**
     * Uses identify 1, the same default that the three-argument goCourseContent passes.
     */
    public static void startCourseContent(Context context, CourseStudy courseStudy, String skipId){
        startCourseContent(context, courseStudy, skipId, 1);
    }

    /**
     * Does nothing for a null entry, and a null or empty detail URL goes straight to
     * CourseContentActivity. Otherwise the source type decides: "H5" opens CourseNewLinkActivity,
     * "DEFAULT" opens CourseContentActivity, and "COCOS" or any other value, including null, opens
     * nothing.
     */
    public static void startCourseContent(Context context, CourseStudy courseStudy, String skipId,
            int identify){
        if (courseStudy == null) {
            return ;
        }
        if (courseStudy.getDetailUrl() == null || "".equals(courseStudy.getDetailUrl())) {
            goCourseContent(context, courseStudy, skipId, identify);
            return;
        }
        String mTypeOfCroIsH5 = Config.getCourseCocosOrH5(courseStudy.getSource());
        if ("COCOS".equals(mTypeOfCroIsH5)) {
            // COCOS courses are not opened from here
        } else if ("H5".equals(mTypeOfCroIsH5)) {
            // The cast requires context to be an Activity on this path; any other Context throws
            // ClassCastException.
            Intent intent = CourseNewLinkActivity.getIntent((Activity)context,
                    courseStudy.getId(), courseStudy.getTitle(), courseStudy.getDetailUrl(), 0,
                    courseStudy.getUid(), true);
            context.startActivity(intent);
        } else if ("DEFAULT".equals(mTypeOfCroIsH5)) {
            goCourseContent(context, courseStudy, skipId, identify);
        }
    }

    /**
     * Packs identify, ID, courseName, uid, linkId and, only when it is non-null, skipId into one
     * Bundle stored under the Course_ID extra, so the receiving screen must read that Bundle
     * rather than top-level extras.
     */
    private static void goCourseContent(Context context, CourseStudy courseStudy,
            String skipId, int identify) {
        Intent intent = new Intent(context, CourseContentActivity.class);
        Bundle data = new Bundle();
        data.putInt("identify", identify);
        data.putString("ID", courseStudy.getId());
        data.putString("courseName", courseStudy.getTitle());
        data.putString("uid", courseStudy.getUid());
        data.putString("linkId", courseStudy.getAid());
        if (skipId != null) {
            data.putString("skipId", skipId);
        }
        intent.putExtra("Course_ID", data);
        context.startActivity(intent);
    }

    private static void goCourseContent(Context context, CourseStudy courseStudy,
            String skipId) {
        goCourseContent(context, courseStudy, skipId, 1);
    }

    /**
     * crs must be non-null; its source list is taken by reference, not copied.
     */
    public static CourseStudyImpl get(NewlyCourseDetailBean.Crs crs){
        CourseStudyImpl courseStudy = new CourseStudyImpl();
        courseStudy.setDetailUrl(crs.getDetailUrl());
        courseStudy.setSource(crs.getSource());
        courseStudy.setId(crs.getId());
        courseStudy.setTitle(crs.getTitle());
        courseStudy.setUid(crs.getUid());
        courseStudy.setAid(crs.getAid());
        return courseStudy;
    }


    public void setDetailUrl(String detailUrl){
        this.detailUrl= detailUrl;
    }
    public void setSource(List<String> source){
        this.source= source;
    }
    public void setId(String id){
        this.id= id;
    }
    public void setTitle(String title){
        this.title= title;
    }
    public void setUid(String uid){
        this.uid= uid;
    }
    public void setAid(String aid){
        this.aid = aid;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public List<String> getSource() {
        return source;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getAid() {
        return aid;
    }

}
