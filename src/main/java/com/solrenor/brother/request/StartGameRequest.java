/*
 * Starts play for a game group through game/startgame/ over POST, carrying game_paly_info,
 * caddies, attender_tland, the first recorded hole index and court_info strings.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class StartGameRequest extends ApiRequest {
    public String gameid;
    public String groupid;
    public String game_paly_info;
    public String caddies;
    public String attender_tland;
    public String first_record_hole_index;
    public String court_info;

    public StartGameRequest() {
        super("game/startgame/", "POST");
    }
}
