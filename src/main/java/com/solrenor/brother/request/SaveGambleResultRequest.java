/*
 * POST to golf_bill/save_change_gamble_result/ that saves changed gamble results. It sends a list
 * of UserSettlement entries for a bill, game and group, with setJson(true) set at construction.
 */
package com.solrenor.brother.request;

import java.util.ArrayList;

import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.model.UserSettlement;

public class SaveGambleResultRequest extends ApiRequest {

	public SaveGambleResultRequest() {
		super("golf_bill/save_change_gamble_result/", "POST");
		this.setJson(true);
	}

	public ArrayList<UserSettlement> info;

	public String id, gameid, groupid;
}
