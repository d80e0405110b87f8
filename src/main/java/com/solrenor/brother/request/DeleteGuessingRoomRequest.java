/*
 * Sends an id and a room id to guessing_competition/delete_room_or_guessing_competition/ with
 * POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteGuessingRoomRequest extends ApiRequest{
    public String id;
    public String roomid;

    public DeleteGuessingRoomRequest() {
        super("guessing_competition/delete_room_or_guessing_competition/", "POST");
    }
}
