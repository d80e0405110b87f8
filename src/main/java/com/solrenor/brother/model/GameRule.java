/*
 * Serializable rule record for a game or group, with most settings as strings and the embedded
 * gamblecfg carrying the gamble options. GambleConfig is also Serializable, so the whole rule
 * serializes as one object graph.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class GameRule  implements Serializable {

	private static final long serialVersionUID = 6390822445899407625L;

	public String ruleid;
	public String gameid;
	public String groupid;
	public String rulesource;
	public String gambleid;
	public String unit;
	public String total_weak_num;
	public String weak_par3_num;
	public String weak_par4_num;
	public String weak_par5_num;
	public String holeorder;
	public String div_option;
	public String follower;
	public String weight_cfg;
	public String firstholeindex;
	public String lastholeindex;
	public String initorder;
	/**
	 * May be null. Fields such as div_option and playernum exist both here and in GambleConfig as
	 * separate fields that this class does not keep in step.
	 */
	public GambleConfig gamblecfg;
	public String agroup;
	public String bgroup;
	public String weaker;
	public String fixed_dizhu;
	public String juanguo_type;
	public String juanguo_point;
	public String ruledetail;
	public String value_8421;
	public String playernum;

	public String players;
	/**
	 * 显示该条规则
	 */
	public int showif = 1;

}
