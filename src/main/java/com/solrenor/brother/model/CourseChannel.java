package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable course channel: channel header info plus its list of courses.
 */
public class CourseChannel implements Serializable{

	public ChannelInfo channel_info;
	public ArrayList<CourseInfo> courses;
	
	/**
	 * A non-static inner class, so each ChannelInfo holds and serializes its enclosing
	 * CourseChannel.
	 */
	public class ChannelInfo implements Serializable{
		public String name;
		public String id;
		public int  courses_num;
	}
}
