/*
 * Serializable holder of a team's details: creator and admin ids, names and times, text fields,
 * visibility and status codes, location codes, rank, member count and the viewer's admin and
 * money-permission flags.
 */
package com.solrenor.brother.match;

import java.io.Serializable;

public class TeamDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * createrid is an int while admin_userid is a String, so comparing the two ids needs a
	 * conversion.
	 */
	public int createrid;
	public String create_time;
	public String admin_userid;
	public String city_code;	
	public String creater_name;
	public String description;
	public String found_time;// 成立时间
	public String team_info;// 球队简介
	public String mission;
	public String sologan;
	public String skipper;
	public String skipper_name;
	public int status;
	public int privacy;// 可见度：0公开1球友可见2成员可见
	public String team_name;
	public String team_user;
	public String team_placard;
	public String team_picurl;
	public String prov_code;
	public int rank;
	public String city_name;
	public int type;
	public int usernum;
	public int teamid;
	/**
	 * gamenum is a String while usernum is an int.
	 */
	public String gamenum;
	/**
	 * 球队管理员和创建者拥有1，球队成员为0
	 */
	public int is_pay_jurisdiction;//授权或取消授权球队金额管理权限权限 1-拥有，0-没有
	public int isadmin;
}
