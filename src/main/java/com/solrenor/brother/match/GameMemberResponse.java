/*
 * Wraps one game member's record, MemberInfo, in a BaseResponse; both types implement
 * Serializable.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;

public class GameMemberResponse extends BaseResponse implements Serializable {

	public MemberInfo info;

	/**
	 * Non-static inner class, so each MemberInfo holds its outer response and serializing it
	 * serializes that response too.
	 */
	public class MemberInfo implements Serializable {
		public int userid;
		public int checkin_status; // 0 未签到, 1 已签到
		public int pay_status; // 0 未支付, 1 已支付, 2 已消费
		public String remark; // 备注
		public String realname;
		public String nickname;
		public String mobile;
		public String user_picurl;
		public String pay_money;
		public boolean isCancleGame; // 是否正在取消
	}
}
