/*
 * Searches post/get_course_list/ over POST with a search string, paged by idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetPostCourseListRequest extends ApiRequest{
    public String search;
    public int idx;
    public int size;

    public GetPostCourseListRequest() {
        super("post/get_course_list/", "POST");
    }
}
