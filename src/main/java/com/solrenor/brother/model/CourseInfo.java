/*
 * Serializable course summary. Coordinates, price and distance are strings, so sorting or math
 * needs parsing.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class CourseInfo implements Serializable {
	public String courseid;
	public String name;
	public String lat;
	public String lgt;
	public String price;
	public String channelid;
	public String course_pic;
	public String distance;
}
