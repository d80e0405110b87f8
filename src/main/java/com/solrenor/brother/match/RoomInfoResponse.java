/*
 * Gives one room's name, password, share content and guessing matches, plus an int flag for
 * whether group users may enter.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GuessMatch;
import com.solrenor.brother.model.ShareContent;
import java.util.ArrayList;

/**
 * 查询房间详情返回
 */
public class RoomInfoResponse extends BaseResponse {

    public String room_password;
    public String room_name;
    public ShareContent share_info; 
    public ArrayList<GuessMatch> guessing_competition;
    public int is_allow_group_user_enter;
}
