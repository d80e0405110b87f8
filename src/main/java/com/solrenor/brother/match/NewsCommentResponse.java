/*
 * A BaseResponse subclass returning two lists that share the CommentItem element type: news_list
 * and comment_list.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class NewsCommentResponse extends BaseResponse {
	public ArrayList<CommentItem> news_list; // 用户的新闻列表
	public ArrayList<CommentItem> comment_list; // 用户的评论列表
}
