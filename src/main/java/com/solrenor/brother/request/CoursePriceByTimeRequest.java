/*
 * Gets a course's price ranges by time period from cloud/get_course_price_by_time/, for a course
 * id and a query date.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 根据时间段获得球场价格区间 */
public class CoursePriceByTimeRequest extends ApiRequest
{
	public CoursePriceByTimeRequest()
	{
		super("cloud/get_course_price_by_time/");
	}

	public String courseid;
	/** 查询日期*/
	public String date_str;
}
