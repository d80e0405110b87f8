/*
 * Holds a user's handicap, game count, mean value and stats text, all as strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UserStatsResponse extends BaseResponse {

    public String user_handicap;
    public String user_game_num;
    public String user_all_game_mean_value;
    public String algorithm_descr;
    public String statistical_data;

}
