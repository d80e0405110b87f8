/*
 * A BaseResponse subclass whose only added field, info, is a list of UserSettlement entries.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.UserSettlement;
import java.util.ArrayList;

public class InfoListResponse extends BaseResponse {
	public ArrayList<UserSettlement> info;
}
