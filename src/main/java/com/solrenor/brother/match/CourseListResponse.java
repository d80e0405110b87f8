/*
 * A BaseResponse subclass whose only added field, course_list, is a list of Course entries.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Course;
import java.util.ArrayList;

public class CourseListResponse extends BaseResponse {
	public ArrayList<Course> course_list;
}
