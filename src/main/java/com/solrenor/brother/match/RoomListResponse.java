/*
 * Holds a list of GameRoom entries plus the balance and consumed gold as int amounts.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameRoom;
import java.util.ArrayList;

/**
 * 查询房间列表返回
 */
public class RoomListResponse extends BaseResponse {

    public ArrayList<GameRoom> rooms;

    public int balance_gold;      //    账户余额
    public int consume_gold;
}
