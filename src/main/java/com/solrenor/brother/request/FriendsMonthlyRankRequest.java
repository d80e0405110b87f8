/*
 * An explicit GET to game/get_friends_game_monthly_rank/ that carries no fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class FriendsMonthlyRankRequest extends ApiRequest {

    public FriendsMonthlyRankRequest() {
        super("game/get_friends_game_monthly_rank/","GET");
    }
}
