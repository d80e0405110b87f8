/*
 * Wraps one model CourseDetail, not the nested CoursePriceResult.CourseDetail.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourseDetail;

public class CourseInfoResult extends BaseResponse {
    public CourseDetail info;
}
