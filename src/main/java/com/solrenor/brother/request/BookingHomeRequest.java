/*
 * Requests the course booking home page from cloud/booking_course_home_page/, passing a width
 * value.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BookingHomeRequest extends ApiRequest
{

	public BookingHomeRequest()
	{
		super("cloud/booking_course_home_page/");
	}

	public int width;
}
