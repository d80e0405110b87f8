/*
 * A BaseResponse subclass holding one news entry's descr, cover, url and title strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class NewsItem extends BaseResponse {
	public String descr;
	public String cover;
	public String url;
	public String title;
}
