/*
 * A request to jianghu/union_course_card_share/ with no fields, using the one-argument ApiRequest
 * constructor.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UnionCourseCardShareRequest extends ApiRequest {
    public UnionCourseCardShareRequest() {
        super("jianghu/union_course_card_share/");
    }
}
