/*
 * Holds four int counters and a Friend list; vs is not initialized here, so check it for null.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import java.util.ArrayList;

public class FriendListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public int total;
	public int idx;
	public int size;
	public int count;
	public ArrayList<Friend> vs;
}
