package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import java.util.ArrayList;

/**
 * A BaseResponse subclass summarising a team: id, cover, name, rank, privacy, tips, remark, type,
 * member count and a Friend list in vs; privacy is a string here while TeamDetail keeps it as an
 * int.
 */
public class TeamSummaryResponse extends BaseResponse {

	public int id;
	public String cover;
	public String name;
	public String rank;
	public String privacy; // 球队可见度
	public String tips; // 贴士
	public String remark;
	public int type;
	public ArrayList<Friend> vs;
	public int userid; // 0为非球队用户，非0为球队用户
	public int usernum;
	public int addtime; // 距离现在的时间
}
