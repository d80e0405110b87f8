/*
 * A BaseResponse subclass holding gamble_player_order, a list of Hole entries; GameDetailResponse
 * and ScoreRecord declare a field of the same name and type.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Hole;
import java.util.ArrayList;

public class GamblePlayerOrderResponse extends BaseResponse {
	public ArrayList<Hole> gamble_player_order;
}
