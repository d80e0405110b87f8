/*
 * A request to cloud/my_news_by_cloud_course/ whose only field is a string id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class MyNewsByCloudCourseRequest extends ApiRequest {
	public String id;

	public MyNewsByCloudCourseRequest() {
		super("cloud/my_news_by_cloud_course/");
	}

	

}
