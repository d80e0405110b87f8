/*
 * One message entry declared as a BaseResponse subclass: ids, object type, note text, int add
 * time, width, height and sender nickname.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class MessageItem extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public int id;
	public int userid;
	public String objtype; // 对象类型(court.group)
	public String note; // 内容
	public int addTime; // 添加时间
	public int width;
	public int height;
	public String nickname;

	/**
	 * Lists every field except nickname in declaration order as " name = value"; a null string
	 * prints as null.
	 */
	@Override
	public String toString() {
		return " id = " + id + " userid = " + userid + " objtype = " + objtype
				+ " note = " + note + " addTime = " + addTime + " width = "
				+ width + " height = " + height;
	}
}
