/*
 * Sets apply_status for one game id through game/set_game_apply_status/, with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetGameApplyStatusRequest extends ApiRequest{
    public int apply_status;    //0-不允许报名 1-允许报名 2-暂停报名
    public String gameid;

    public SetGameApplyStatusRequest() {
        super("game/set_game_apply_status/");
    }
}
