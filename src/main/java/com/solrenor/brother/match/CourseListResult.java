/*
 * Wraps a single ArrayList of Course entries, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Course;
import java.util.ArrayList;

public class CourseListResult extends BaseResponse {
    public ArrayList<Course> courses;
}
