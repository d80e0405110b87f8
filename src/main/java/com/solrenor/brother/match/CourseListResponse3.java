/*
 * Holds three separate Course lists; unlike the ArrayList fields elsewhere, they are typed as
 * List.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Course;
import java.util.List;

public class CourseListResponse3 extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public List<Course> course_list;
	public List<Course> hot_course_list;
	public List<Course> always_courses;
}
