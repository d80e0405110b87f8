package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * Lists games involving a user. type takes one of the TYPE_ constants below.
 */
public class GetInvolvedGamesRequest extends ApiRequest{
    public String userid;
    public String type;
    public int width;   //过滤日期,今天开起计算的天数 为负数即 前多少天,为0不过滤,为3即这3天及之后的比赛才过滤出来,为-3即前三天的比赛才过滤出来
    public int idx;
    public int size;

    /**
     * These values go to the server verbatim as type, so they must match it exactly.
     */
    public static final String TYPE_SCHEDULE = "schedule";  //我的比赛 type: schedule
    public static final String TYPE_APPLY = "apply";        //我报名的比赛 type: apply
    public static final String TYPE_YUEQIU = "yueqiu";      //约球   type: yueqiu
    public static final String TYPE_DIRECT_SEEDING = "direct_seeding";      //我直接创建的比赛   type: direct_seeding

    public GetInvolvedGamesRequest() {
        super("game/get_games_involed_me/", "POST");
    }
}
