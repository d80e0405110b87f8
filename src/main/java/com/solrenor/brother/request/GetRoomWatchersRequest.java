/*
 * Pages guessing_competition/get_room_watchs/ for one room id with int idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetRoomWatchersRequest extends ApiRequest{
    public String roomid;

    public int idx;
    public int size;

    public GetRoomWatchersRequest() {
        super("guessing_competition/get_room_watchs/");
    }
}
