/*
 * A BaseResponse subclass whose vs field holds a list of GambleEntry items.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GambleEntry;
import java.util.ArrayList;

public class VsListResponse extends BaseResponse {
	public ArrayList<GambleEntry> vs;
}
