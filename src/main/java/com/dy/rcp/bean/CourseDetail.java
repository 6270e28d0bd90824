package com.dy.rcp.bean;

import java.io.Serializable;

/**
 * The detail of a course handed to the course's extended detail screen.
 */
public class CourseDetail implements Serializable {
}
