/*
 * Fetches one course's details from cloud/get_course_detail/ for a course id, a query date and a
 * query time.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 球场详情
 */
public class CourseDetailRequest extends ApiRequest
{
	public CourseDetailRequest()
	{
		super("cloud/get_course_detail/");
	}

	public String courseid;
	/** 查询日期*/
	public String date_str;
	/** 查询时间时间*/
	public String ttime;
}
