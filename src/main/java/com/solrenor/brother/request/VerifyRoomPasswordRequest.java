/*
 * Checks a room id and password at guessing_competition/verification_room_password/ over POST;
 * EnterGuessingRoomRequest has the same two fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class VerifyRoomPasswordRequest extends ApiRequest{
    public String roomid;
    public String password;

    public VerifyRoomPasswordRequest() {
        super("guessing_competition/verification_room_password/", "POST");
    }
}
