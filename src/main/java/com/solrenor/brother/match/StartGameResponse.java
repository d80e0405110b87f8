/*
 * Returns a game id and a group id, both as strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class StartGameResponse extends BaseResponse {
    public String gameid;
    public String groupid;

}
