/*
 * Serializable description of one gamble rule setup. ename holds the game kind, and string codes
 * hold its draw, bonus, cap, duty, KPI and meat options, along with the current choices and rule
 * ids. The constants give named code strings, and the three predicates read the player count from
 * the first character of ename. Every field is a String, including numeric-looking ones such as
 * playernum and userid, so comparisons against the constants are string equality.
 */
package com.solrenor.brother.model;

import com.solrenor.brother.util.StringUtils;

import java.io.Serializable;

public class GambleConfig implements Serializable {
	private static final long serialVersionUID = 3862677241761375995L;

	/**
	 * Each ename code starts with a digit and an underscore. The is*PlayerGame methods rely on
	 * that leading digit, so a new code must keep the same prefix to be counted.
	 */
	public static final String ENAME_4_8421 = "4_8421";
	public static final String ENAME_4_SKIN = "4_skin";
	public static final String ENAME_3_SKIN = "3_skin";
	public static final String ENAME_2_HOLE = "2_hole";
	public static final String ENAME_2_GROSS = "2_gross";
	public static final String ENAME_4_ERDIZHU_TOTALADD = "4_erdizhu_totaladd";
	public static final String ENAME_4_ERDIZHU_TOTALPLUS = "4_erdizhu_totalplus";
	public static final String ENAME_3_XIAODIZHU_WORST = "3_xiaodizhu_worst";
	public static final String ENAME_3_DADIZHU_BEST = "3_dadizhu_best";
	public static final String ENAME_3_ERDIZHU_TOTALPLUS = "3_erdizhu_totalplus";
	public static final String ENAME_3_ERDIZHU_TOTALADD = "3_erdizhu_totaladd";
	public static final String ENAME_4_3VS1_FIXED = "4_3vs1_fixed";
	public static final String ENAME_4_LASI_1_BEST = "4_lasi_1_best";
	public static final String ENAME_4_LASI_2_BEST_TOTALPLUS = "4_lasi_2_best_totalplus";
	public static final String ENAME_4_LASI_1_BEST_AK = "4_lasi_1_best_ak";
	public static final String ENAME_4_LASI_2_BEST_TOTALADD = "4_lasi_2_best_totaladd";
	public static final String ENAME_4_LASI_3_BEST_WORST_TOTALPLUS = "4_lasi_3_best_worst_totalplus";
	public static final String ENAME_4_LASI_1_TOTALPLUS = "4_lasi_1_totalplus";
	public static final String ENAME_4_LASI_2_BEST_WORST = "4_lasi_2_best_worst";
	public static final String ENAME_4_LASI_1_TOTALADD = "4_lasi_1_totaladd";
	public static final String ENAME_4_LASI_3_BEST_WORST_TOTALADD = "4_lasi_3_best_worst_totaladd";
	public static final String ENAME_4_XY_BEST_WORST = "4_xy_best_worst";
	public static final String ENAME_4_XYZ_BEST_WORST_TOTALADD = "4_xyz_best_worst_totaladd";
	public static final String ENAME_4_DADIZHU_BEST = "4_dadizhu_best";
	public static final String ENAME_4_XY_BEST_TOTALADD = "4_xy_best_totaladd";
	public static final String ENAME_4_XY_BEST_TOTALPLUS = "4_xy_best_totalplus";
	public static final String ENAME_4_XYZ_BEST_WORST_TOTALPLUS = "4_xyz_best_worst_totalplus";
	/**
	 * DRAW_8421_IGNORE and DRAW_IGNORE below hold the same string, so an equals check cannot tell
	 * which group a stored "draw_ignore" came from.
	 */
	public static final String DRAW_8421_IGNORE = "draw_ignore";
	public static final String DRAW_8421_ADDADD = "draw_addadd";
	public static final String DRAW_8421_PLUSPLUS = "draw_plusplus";
	/**
	 * Draw codes built from tou, wei and zong with yes or no; they are distinct strings from the
	 * draw_ prefixed ones above.
	 */
	public static final String DRAW_TOU_NO_WEI_YES = "tou_no_wei_yes";
	public static final String DRAW_TOU_YES_WEI_YES = "tou_yes_wei_yes";
	public static final String DRAW_TOU_YES_WEI_NO = "tou_yes_wei_no";
	public static final String DRAW_TOU_YES = "tou_yes";
	public static final String DRAW_TOU_NO_ZONG_YES =  "tou_no_zong_yes";
	public static final String DRAW_TOU_YES_ZONG_NO = "tou_yes_zong_no";
	public static final String DRAW_TOU_YES_ZONG_YES = "tou_yes_zong_yes";
	public static final String DRAW_IGNORE = "draw_ignore";
	public static final String DRAW_IF_NO_TRADE = "draw_if_no_trade";
	public static final String BONUS_SWITCH_ZONG_IGNORE = "zong_ignore";
	public static final String BONUS_SWITCH_ZONG_EQUAL_OR_UP = "zong_equal_or_up";
	public static final String BONUS_SWITCH_ZONG_WIN = "zong_win";
	/**
	 * MAXED_CFG and DUTY_CFG share several strings, such as "par+4", "doublepar" and
	 * "doublepar+1", and both NODUTY constants are "noduty". DOUBLE_PAR below is also "doublepar",
	 * so a bare value does not say which group it came from.
	 */
	public static final String MAXED_CFG_NOMAX = "nomax";
	public static final String MAXED_CFG_PAR_4 = "par+4";
	public static final String MAXED_CFG_PAR_5 = "par+5";
	public static final String MAXED_CFG_PAR_6 = "par+6";
	public static final String MAXED_CFG_DOUBLEPAR = "doublepar";
	public static final String MAXED_CFG_DOUBLEPAR_1 = "doublepar+1";
	public static final String MAXED_CFG_DOUBLEPAR_2 = "doublepar+2";
	public static final String DUTY_8421_NODUTY = "noduty";
	public static final String DUTY_8421_ALL = "duty_all";
	public static final String DUTY_8421_NEGATIVE_POINTS = "duty_negative_points";
	public static final String DUTY_CFG_NODUTY = "noduty";
	public static final String DUTY_CFG_PAR_3 = "par+3";
	public static final String DUTY_CFG_PAR_4 = "par+4";
	public static final String DUTY_CFG_PAR_5 = "par+5";
	public static final String DUTY_CFG_PAR_6 = "par+6";
	public static final String DUTY_CFG_DOUBLEPAR = "doublepar";
	public static final String DUTY_CFG_DOUBLEPAR_1 = "doublepar+1";
	public static final String DUTY_CFG_DOUBLEPAR_2 = "doublepar+2";
	public static final String COMPUTE_MODE_NONE = "none";
	public static final String COMPUTE_MODE_PLUS = "plus";
	public static final String COMPUTE_MODE_ADD = "add";

	/**
	 * These four strings are the values listed in the comment on kpi_cfg below.
	 */
	public static final String KPI_CFG_TOTAL_PLUS = "kpi_total_plus";
	public static final String KPI_CFG_TOTAL_ADD = "kpi_total_add";
	public static final String KPI_CFG_BEST = "kpi_best";
	public static final String KPI_CFG_WORST = "kpi_worst";

	/**
	 * Score names stored as lower-case strings; DOUBLE_PAR repeats the value of
	 * MAXED_CFG_DOUBLEPAR and DUTY_CFG_DOUBLEPAR.
	 */
	public static final String ALBATROSS = "albatross";
	public static final String EAGLE = "eagle";
	public static final String BIRD = "bird";
	public static final String PAR = "par";
	public static final String DOUBLE_PAR = "doublepar";


	public static final String meat_value_option_without_bonus = "without_bonus"; // 不计洞内奖励
	public static final String meat_value_option_with_bonus = "with_bonus"; // 计算洞内奖励
	public static final String meat_value_option_kpi_separate = "kpi_separate"; // KPI分开
	public static final String meat_value_option_meat_as_one = "meat_as_one"; // 肉视为一个动作
	public static final String meat_value_option_meat_as_tou = "meat_as_tou"; // 肉视为一个头球
	public static final String meat_value_option_meat_as_zong = "meat_as_zong"; // 肉视为一个总杆
	public static final String meat_value_option_meat_as_wei = "meat_as_wei"; // 肉视为一个尾球

	public static final String meat_eat_condition_win_hole = "win_hole"; // 赢本洞
	public static final String meat_eat_condition_win_kpi = "win_kpi"; // 赢KPI


	/**
	 * Read by the three player-count checks; an ename that StringUtils.isEmpty reports as empty
	 * makes all three return false.
	 */
	public String ename; // 8421/skin, etc.
	public String rulename;
	public String rule_memo;
	public String playernum;

	/**
	 * Each current_ field records one chosen value as a String. Plural fields such as max_options
	 * and duty_items hold their choices as a single String whose format is not parsed in this
	 * class.
	 */
	public String current_max_option;  // 上限: 当前选择
	public String current_div_option; // 单双动物的加减: 当前选择
	public String current_bonus_operator;  // 加倍公式: 当前选择
	public String current_duty_number; // 加倍补丁:当前选择的分档

	public String bonus_switch;
	public String bonus_operators;
	public String bonus_single_or_double;
	public String userid;
	

	public String max_options;
    public String duty_items;
    public String duty_hole_only;
	
	public String div_option;
	public String sysruleid;
	public String userruleid;
	public String draw_8421;
	public String duty_8421;
	public String draw_option;
	public String single_bonus_value;
	public String double_bonus_value;
	public String kpi_cfg; // kpi_total_plus, kpi_total_add, kpi_best, kpi_worst
	public String duty_number; // '参与计算单双动物的事件'




	// Meat
	public String meat_value_option;
	public String meat_hole_num_option;
	public String meat_eat_condition;


	/**
	 * Looks only at the first character of ename, so "2_hole" and "2_gross" count as two-player
	 * and any other ename gives false. The emptiness check runs first, so startsWith is never
	 * called on an ename StringUtils.isEmpty rejects.
	 */
	public boolean isTwoPlayerGame() {
		return !StringUtils.isEmpty(ename) && ename.startsWith("2");
	}

	/**
	 * Same first-character test with '3': "3_skin" is true here and false in the two- and
	 * four-player checks.
	 */
	public boolean isThreePlayerGame() {
		return !StringUtils.isEmpty(ename) && ename.startsWith("3");
	}

	/**
	 * Same test with '4'. At most one of the three checks is true, because a string has one first
	 * character, but an ename with any other leading character passes none of them.
	 */
	public boolean isFourPlayerGame() {
		return !StringUtils.isEmpty(ename) && ename.startsWith("4");
	}
	
}
