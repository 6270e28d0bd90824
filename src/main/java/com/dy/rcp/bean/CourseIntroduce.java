package com.dy.rcp.bean;

/**
 * One part of a course's introduction in the older course detail.
 */
public class CourseIntroduce {
}
