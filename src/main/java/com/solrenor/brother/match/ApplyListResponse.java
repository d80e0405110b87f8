/*
 * Holds a list of HelpApplyUser entries, which stays null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class ApplyListResponse extends BaseResponse {
	public ArrayList<HelpApplyUser> user_help_apply_list ;
}
