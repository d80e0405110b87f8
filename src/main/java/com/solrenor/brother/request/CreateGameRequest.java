package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 创建活动 */
public class CreateGameRequest extends ApiRequest
{
	/**
	 * Creates an activity by POST; the fields mirror UpdateGameInfoRequest, but several here are
	 * ints rather than strings.
	 */
	public CreateGameRequest()
	{
		super("game/create_game/", "POST");
	}

	public String gender;

	public String remark;
	public String male_tland, female_tland;
	/**
	 * gamerule and gameformat are ints here but strings in UpdateGameInfoRequest.
	 */
	public int gamerule;
	public int gameformat;

	public String cost;
	/** [any]游戏类型,免费：0,AA : 1,管理费 2（创建球队后：个人费用:0,球队管理费)
	 */
	public int gametype;

	/**
	 * Coordinates default to empty strings so the fields are never null when sent.
	 */
	public String slongitude = "";
	public String slatitude = "";
	public String name;
	public String courseid;

	/** [any]活动报名开启时间 */
	public String pre_starttime;
	/** [any](球队活动参加者) */
	public String attenders;
	/** [any](球场信息:[第1轮]，[第2轮]），和报名费用，报名有效期｜ */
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

	/**
	 * Contact mobile for the activity.
	 */
	public String mobile;

	/** [any]goodshare == 1 时   goodshare本场要显示名次的选手*/
	public String top_rank_player_num;
	/** [any]第一个球洞顺序 */
	public String first_record_hole_index;
	/** [any]工业信息 */
	public String industry;

	/**
	 * industryid and industry_name describe the same condition as industry.
	 */
	public String industryid;

	public String industry_name;

	public String age_requirement;

	public String handicap_requirement;

	/**
	 * apply_mode and caddie_mode are int codes here.
	 */
	public int apply_mode;

	public int caddie_mode;

	/**
	 * Defaults to an empty string when no tee is set for attenders.
	 */
	public String attender_tland = "";

	/**
	 * Deadline for signing up.
	 */
	public String apply_stoptime;

	public int group_mode;
	public String reward;
	/** 是否允许提前打球 0：表示 关闭 1：表示 开启 */
	public int is_open_ball_all_day;

	/** 是否开启提前支付 0：表示 关闭 1：表示 开启 */
	public int is_pre_payment;

	/**
	 * caddies lists the caddies assigned to the activity.
	 */
	public String caddies;

	/** 退款截止时间 */
	public long refund_end_time;
	/** 离线时第一次创建活动的id */
	public String offline_gameid;
	/** 是否允许材料他人代报 0：表示 关闭 1：表示 开启 */
	public int privacy;

}
