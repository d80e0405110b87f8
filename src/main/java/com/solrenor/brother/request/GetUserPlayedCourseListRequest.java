/*
 * Sends a users string to game/get_user_play_game_course_list/, passing no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetUserPlayedCourseListRequest extends ApiRequest{
    public String users;

    public GetUserPlayedCourseListRequest() {
        super("game/get_user_play_game_course_list/");
    }
}
