package com.solrenor.brother.match;

public class GameInfo {
	public String creatorid;// 赛事发布用户id
	public String creatorname; // 赛事发布用户
	public String creatorpicurl; // 赛事发布用户头像
	public String pre_starttime; // 预约时间
	public String coursename; // 球场名字
	public int gameid; // 赛事id
	public String teamcover; // 球队封面
	public String gametype; // 赛事类型 matchplay strokeplay
	public String teamname; // 球队名称
	public String team_picurl; // 球队头像
}
