package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 活动时修改活动 */
public class UpdateGameInfoRequest extends ApiRequest
{
	/**
	 * Edits an existing activity chosen by gameid; most fields are strings, unlike
	 * CreateGameRequest.
	 */
	public UpdateGameInfoRequest()
	{
		super("game/update_game_info/", "POST");
	}

	public String gender;

	public String remark;
	public String male_tland, female_tland;
	/**
	 * These are strings here, but ints in CreateGameRequest.
	 */
	public String gamerule, gameformat;

	public String cost;
	/** [any]游戏类型,免费：0,AA : 1,管理费 2（创建球队后：个人费用:0,球队管理费) goodshare活动编号 */
	public String gametype;

	/**
	 * Coordinates default to empty strings so the fields are never null when sent.
	 */
	public String slongitude = "";
	public String slatitude = "";
	public String name;
	public String courseid;

	/** 报名开启时间 */
	public String pre_starttime;
	/** (球队活动参加者) */
	public String attenders;
	/** (球场信息:[第1轮]，[第2轮]），和报名费用，报名有效期｜ */
	public String court_info;

	/** [any]info[usecredit]=-1 */
	public String pay_info;
	/** [any]客户端的IP(仅线上有效) */
	public String create_ip = "";
	/** [any]每个组的人, 或者
	 * toplist_squad_info［第一组］： user1,user2,user3; ［第2组］:
	 * user1,user2,user3; ［第4组］：user1,user2,user3；【第5组】 */
	public String squad_info;
	/** [any]0:已经设置了分组；1：没哟设置分组 */
	public String game_paly_info;

	/** [any]如果该比赛是球队创建,请传递team_id,如果普通创建无需传递 */
	public String teamid;

	public String mobile;

	/** [any]躺棍报名排行人数 */
	public String top_rank_player_num;
	/** [any]条件性选择，如：美腿妹子，遛狗爱好者 */
	public String industry;
	/** [any]活动id */
	public String gameid;
	/** [any]创建者确认修改，不提示改项内容状态变更 */
	public int is_force;

	public String industryid;

	public String industry_name;

	public String age_requirement;

	public String handicap_requirement;

	/**
	 * apply_mode and caddie_mode are strings here.
	 */
	public String apply_mode;

	public String caddie_mode;

	/**
	 * Defaults to an empty string.
	 */
	public String attender_tland = "";

	public String apply_stoptime;

	/**
	 * group_mode stays an int, as in CreateGameRequest.
	 */
	public int group_mode;

	public String reward;
	/** 是否允许提前打球 0：表示 关闭 1：表示 开启 */
	public int is_open_ball_all_day;

	/** 是否开启提前支付 0：表示 关闭 1：表示 开启 */
	public int is_pre_payment;

	/** 退款截止时间 */
	public long refund_end_time;

	/** 是否允许材料他人代报 0：表示 关闭 1：表示 开启 */
	public String privacy;

}
