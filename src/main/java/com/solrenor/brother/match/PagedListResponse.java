/*
 * A BaseResponse subclass for a page of Comment2 items in vs, with idx, size and count ints beside
 * total and op, and a fixed serialVersionUID.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Comment2;
import java.util.ArrayList;

public class PagedListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	public ArrayList<Comment2> vs;

	public int total; // 访问次数
	public String op; // 击球点赞类型
	public int idx;
	public int size;
	public int count;
	
}
