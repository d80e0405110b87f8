/*
 * Holds a course id and tland_list, which is one string rather than a list.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class TlandListResponse extends BaseResponse {

    public String courseid;
    public String tland_list;

}
