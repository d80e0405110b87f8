/*
 * Unlike most sibling requests, takes its course id through the constructor and stores it after
 * super binds game/get_court_by_course/ with GET.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 根据具体场地获取球场信息
 */
public class GetCourtByCourseRequest extends ApiRequest{
    public String courseid;

    public GetCourtByCourseRequest(String courseid) {
        super("game/get_court_by_course/", "GET");
        this.courseid = courseid;
    }
}
