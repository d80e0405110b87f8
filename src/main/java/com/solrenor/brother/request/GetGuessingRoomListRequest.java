/*
 * Sends a game id and a group id to guessing_competition/get_room_list/, passing no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGuessingRoomListRequest extends ApiRequest{
    public String gameid;
    public String groupid;

    public GetGuessingRoomListRequest() {
        super("guessing_competition/get_room_list/");
    }
}
