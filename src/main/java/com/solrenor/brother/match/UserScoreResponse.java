/*
 * Holds a list of GameScoreInfo entries in vs, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameScoreInfo;
import java.util.ArrayList;

public class UserScoreResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public ArrayList<GameScoreInfo> vs;
}
