/*
 * Gets a course's price range by date from cloud/get_course_price_by_date/, keyed by courseid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 根据日期获取球场价格区间 */
public class CoursePriceByDateRequest extends ApiRequest
{
	public CoursePriceByDateRequest()
	{
		super("cloud/get_course_price_by_date/");
	}

	public String courseid;
}
