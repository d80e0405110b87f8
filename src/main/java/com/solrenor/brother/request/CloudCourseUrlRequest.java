/*
 * A request to game/get_cloud_course_url/ carrying one courseid string; the method is left to
 * ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CloudCourseUrlRequest extends ApiRequest {
    public String courseid;

    public CloudCourseUrlRequest() {
        super("game/get_cloud_course_url/");
    }
}
