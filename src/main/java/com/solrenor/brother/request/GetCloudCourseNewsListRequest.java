/*
 * Pages cloud/get_cloud_course_news_list/ with int idx and size, both 0 until set.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetCloudCourseNewsListRequest extends ApiRequest{
    public int idx;
    public int size;

    public GetCloudCourseNewsListRequest() {
        super("cloud/get_cloud_course_news_list/");
    }
}
