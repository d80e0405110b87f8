package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

/**
 * Page of a cloud course (game/get_cloud_course_url/).
 */
public class CloudCourseUrlResponse extends BaseResponse {
    public String url;
}
