/*
 * Describes one game with its players, a result link and a check status that should take one of
 * the three string constants below.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameInfo;
import java.util.ArrayList;

public class GambleGameResult extends BaseResponse {
    /**
     * Compare gamblecheckstatus with these using equals, not ==, since it is an ordinary String
     * field.
     */
    public static final String GAMBLE_STATUS_NOGAMBLE = "nogamble"; //  	未下赌注

    public static final String GAMBLE_STATUS_PASS = "pass"; //	已通过

    public static final String GAMBLE_STATUS_FAILED = "failed"; //	在玩法中不能赌

    public String gameid;           //        游戏id
    public String gamename;         //      游戏名字
    public GameInfo gameinfo;      //赌球的场次信息
    public String gamblecheckstatus;//		牌局状态：
    // nogamble 	未下赌注          pass 		已通过            failed 		在玩法中不能赌
    public ArrayList<Friend> players; //	游戏球员信息，数组形式。
    public String resulturl;        //    赌球结果链接
}
