/*
 * A request to game/game_analysis/ with the method left to ApiRequest; users and courseid are
 * strings while gamecount, is_same_game and time are ints.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GameAnalysisRequest extends ApiRequest {
    //约球比赛用户
    public String users;
    //比赛所在球场
    public String courseid;
    //选择统计的比赛场次
    public int gamecount;
    //是否选择了同一块球场内完成的
    public int is_same_game;
    //比赛时间
    public int time;

    public GameAnalysisRequest() {
        super("game/game_analysis/");
    }
}
