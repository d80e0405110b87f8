/*
 * Books a course through cloud/course_place_an_order/ with course id, ttime, date string, remark,
 * mobile, password, payment id, an int booking_user_num and a booking_users string, passing no
 * method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class PlaceCourseOrderRequest extends ApiRequest {
    public String mobile;
    public String password;
    public String courseid;
    public String ttime;
    public String remark;
    public String date_str;
    public String pay_info_id;
    public int booking_user_num;
    public String booking_users;

    public PlaceCourseOrderRequest(){
        super("cloud/course_place_an_order/");
    }
}
