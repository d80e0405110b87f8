/*
 * Fetches the information needed to jump to a course from cloud/get_course_info/, by courseid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 跳转球场相关信息
 */
public class CourseInfoRequest extends ApiRequest
{

	public CourseInfoRequest()
	{
		super("cloud/get_course_info/");
	}

	public String courseid;
}
