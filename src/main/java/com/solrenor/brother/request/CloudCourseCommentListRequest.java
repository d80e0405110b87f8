/*
 * A request to cloud/get_cloud_course_comment_list/ taking int idx and size, with no course id
 * field of its own.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CloudCourseCommentListRequest extends ApiRequest {
    public int idx;
    public int size;
    public CloudCourseCommentListRequest() {
        super("cloud/get_cloud_course_comment_list/");
    }
}
