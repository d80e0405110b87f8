/*
 * Holds only a list of KeyedList games, which is null until set.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.KeyedList;
import java.util.ArrayList;

public class GamesResponse extends BaseResponse {
	public ArrayList<KeyedList> games;
}
