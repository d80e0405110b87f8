/*
 * GET to game/get_tland_by_course/ that looks up locations in bulk for the given course id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 根据球场批量查询地点
 */
public class TlandByCourseRequest extends ApiRequest
{
	public TlandByCourseRequest()
	{
		super("game/get_tland_by_course/", "GET");
	}

	public String courseid;
}
