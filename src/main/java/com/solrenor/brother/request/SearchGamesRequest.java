/*
 * Searches game/search/ over POST by name, region, industry id, player, gross range, start and end
 * time, course id and type, paged by idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SearchGamesRequest extends ApiRequest{
    public String name;
    public String region;
    public String industryid;
    public String player;
    public String gross_range;// 多选";" 1:59杆以下 2: 冠军/小清新潜力股 3:非业余杆数 4 业余/带病暗黑组 5 超过11杆
    public String start_time;
    public String end_time;
    public String courseid;
    public String type;
    public int idx;
    public int size;

    public SearchGamesRequest() {
        super("game/search/", "POST");
    }
}
