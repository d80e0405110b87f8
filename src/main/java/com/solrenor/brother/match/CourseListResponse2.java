/*
 * Holds a list of CourseInfo entries alongside a separate list of time strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourseInfo;
import java.util.ArrayList;

public class CourseListResponse2 extends BaseResponse {

    public ArrayList<CourseInfo> courses;
    public ArrayList<String> ttimes;

}
