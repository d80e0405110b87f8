package com.solrenor.brother.model;

/**
 * Course list row; coordinates and price are text.
 */
public class CourseInfo {
	public String courseid;
	public String name;
	public String lat;
	public String lgt;
	public String price;
	public String channelid;
	public String course_pic;
	public String distance;
}
