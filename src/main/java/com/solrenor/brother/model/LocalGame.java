/*
 * Plain record of a locally saved game-creation step, waiting for a later upload. It holds local
 * and server ids, names, team, codes, course and court data, participants, times and start
 * coordinates.
 */
package com.solrenor.brother.model;

/**  
 * @Description:创建球局执行的操作或特殊写入保存记录,只是作为一个简单的记录行的保存等待以后上传数据库
 */
public class LocalGame {
	/**
	 * _id is the local row key and id the server's, so the two differ for the same game.
	 */
	public int _id; // 本地数据库id
	public int id; // 服务器端的id
	public String name; //标题
	public String gamename; //标题
	public int gameid;// 比赛gameid
	public int teamid;
	public String teamname;
	public int gamerule;
	public int gametype;
	public int privacy;
	public String remark;
	public String attender_tland; //admin 设置的打点
	public String cost;
	public String reserved1;// 保留字段用于记录服务器返回的正在创建的球局或其他信息
	public String reserved2;
	public int courseid;
	public String course_name;
	public String court_info;
	public String game_paly_info;
	public String attenders; // 参与者
	public String attenders_name; // 参与者姓名
	public long timestamp; // 记录事件,客户端和服务端本地差久
	public long starttime; // 比赛开始时间
	public long pre_starttime; //提前预约时间
    public long apply_stoptime; // long 比赛报名截至时间
	public double slongitude;
	public double slatitude;
	public String offline_gameid; //线下球局id
	/**
	 * A String "-1", compared with equals against a string group id.
	 */
	public static final String OFFLINE_GROUP_ID = "-1";
}
