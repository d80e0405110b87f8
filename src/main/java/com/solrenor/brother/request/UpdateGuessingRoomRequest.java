/*
 * Renames a room and sets its is_allow_group_user_enter int through
 * guessing_competition/update_room_info/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UpdateGuessingRoomRequest extends ApiRequest{
    public String roomid;
    public String name;
    public int is_allow_group_user_enter;

    public UpdateGuessingRoomRequest() {
        super("guessing_competition/update_room_info/", "POST");
    }
}
