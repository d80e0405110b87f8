/*
 * Changes a game's squad players through game/change_game_squad_player/, sending squadid, gameid,
 * operation and users.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ChangeSquadPlayerRequest extends ApiRequest {
    public ChangeSquadPlayerRequest(){
        super("game/change_game_squad_player/");
    }
    public String squadid,gameid,operation,users;
}
