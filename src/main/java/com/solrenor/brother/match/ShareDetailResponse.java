/*
 * Like ScoreShareResponse but with a description in place of a game name; every field is a string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class ShareDetailResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public String url;
	public String descr;
    public String pre_starttime;
    public String scorepic_url;
    public String course_name;
}
