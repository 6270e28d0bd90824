package com.dy.rcp.bean;

/**
 * The course activity an order item bought, as it was then.
 */
public class OrderItemSnapshot {
    private NewlyCourseDetailBean.CourseData.Activity snapshot;

    public NewlyCourseDetailBean.CourseData.Activity getSnapshot() {
        return snapshot;
    }
}
