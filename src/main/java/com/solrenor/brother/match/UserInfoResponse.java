/*
 * Holds a user's profile, counters and privacy flags, with two helpers: getUserId picks whichever
 * of the two id fields is positive, and toUserInfo copies a subset of fields into a new Friend
 * stamped with the current time.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.Permissions;

public class UserInfoResponse extends BaseResponse {
	public int id;
	public int uid;
	public String nickname;
	public String realname;
	public String cover;
	public int experience; // 经验值
	public int gender;
	public int credit; // 信用值
	public int rank; // 球场排名
	public int friendnum; // 好友数
	public String handicap;
	public String addtime;
	public String post_background; // 用户详情页背景
	public String floating_coefficient; // 浮动系数
	public String favorite;
	public String mobile;
	public String sign;
	public Permissions user_jurisdiction;
	public int isfriend;
	public String markname;
	public String video_propaganda_url; // 视频签名
	public String mini_shop_url;
	public int follownum;
	public int fansnum;
	public int teamnum;
	public int type; // 用户类型 0  普通用户 1  专业球员
	public String sid;
	public int pvrpost; // 自己发动态可见
	public int pvspost; // 自己的点赞可见
	public int pvblock; // 跟谁不可见
	public int pvnosearch; // 不被搜可见
	public int is_use_basic_package_jurisdiction; // 用户是否使用基本包权限1yes0no
	public String industry;
	public String industry_name;


	/**
	 * Prefers id over uid: id 5, uid 9 gives 5; id 0, uid 9 gives 9; both zero or negative gives
	 * 0, so the result is never negative.
	 */
	public int getUserId() {
		if (id > 0) {
			return id;
		} else if (uid > 0) {
			return uid;
		} else {
			return 0;
		}
	}

	/**
	 * Copies only fields Friend shares; realname, handicap, mobile, user_jurisdiction, type and
	 * others stay behind, and info.id comes from id alone, not from getUserId.
	 */
	public Friend toUserInfo() {
		Friend info = new Friend();
		info.id = id;
		info.nickname = nickname;
		info.cover = cover;
		info.rank = rank;
		info.credit = credit;
		info.experience = experience;
		info.friendnum = friendnum;
		info.addtime = addtime;
		// updatetime is the copy time in epoch milliseconds, not a value from the response.
		info.updatetime = System.currentTimeMillis();
		info.gender = gender;
		info.sign = sign;
		info.video_propaganda_url = video_propaganda_url;
		info.favorite = favorite;
		info.isfriend = isfriend;
		info.follownum = follownum;
		info.fansnum = fansnum;
		info.teamnum = teamnum;
		info.markname = markname;
		info.pvrpost = pvrpost;
		info.pvspost = pvspost;
		info.pvblock = pvblock;
		info.pvnosearch = pvnosearch;
		return info;
	}
}
