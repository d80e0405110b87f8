/*
 * Holds the strings used to share a score: game and course names, start time, picture and link.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class ScoreShareResponse extends BaseResponse {
    public String game_name;
    public String pre_starttime;
    public String scorepic_url;
    public String course_name;
    public String url;
}
