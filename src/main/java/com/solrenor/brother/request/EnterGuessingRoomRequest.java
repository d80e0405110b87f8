/*
 * Sends a room id and password to guessing_competition/get_into_room/; VerifyRoomPasswordRequest
 * carries the same pair over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class EnterGuessingRoomRequest extends ApiRequest{
    public String roomid;
    public String password;

    public EnterGuessingRoomRequest() {
        super("guessing_competition/get_into_room/");
    }
}
