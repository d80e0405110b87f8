/*
 * Pages game/watch_user_info_list/ for a game id and a group id with int idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetWatchUserListRequest extends ApiRequest {
    public String gameid;
    public String groupid;
    public int idx;
    public int size;

    public GetWatchUserListRequest() {
        super("game/watch_user_info_list/");
    }
}
