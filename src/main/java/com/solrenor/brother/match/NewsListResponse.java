/*
 * Holds a list of CommentItem2 entries in vs.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class NewsListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public ArrayList<CommentItem2> vs;
}
