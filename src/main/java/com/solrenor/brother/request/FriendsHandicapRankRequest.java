/*
 * An explicit GET to game/get_friends_game_handicap_rank/ with no fields;
 * FriendsMonthlyRankRequest differs only in path.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class FriendsHandicapRankRequest extends ApiRequest {

    public FriendsHandicapRankRequest() {
        super("game/get_friends_game_handicap_rank/","GET");
    }
}
