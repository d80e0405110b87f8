/*
 * Plain holder for one comment entry: the author's id, nickname, picture and gender, the text, the
 * target object's id and type, and string-typed time, course, source, like count and url.
 */
package com.solrenor.brother.match;

public class CommentItem {
	public int userid;
	public String user_nickname;
	public String user_picurl;
	public String note;
	public String objectid;
	public String objecttype;
	public String addtime;
	public String courseid;
	public String pid_note;  // 被评论的内容
	public int gender;
	public String source_str; // 来源
	public String like_num;
	public String url;
}
