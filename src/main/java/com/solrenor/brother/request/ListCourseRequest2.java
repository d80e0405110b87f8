/*
 * Lists game/list_course/ over GET, filtered by pid and search, with an is_need_hot int and idx
 * and size paging.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ListCourseRequest2 extends ApiRequest {
    public String pid;
    public String search;
    public int is_need_hot;
    public int idx;
    public int size;
    public ListCourseRequest2() {
        super("game/list_course/", "GET");
    }
}
