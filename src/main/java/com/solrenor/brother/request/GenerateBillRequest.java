/*
 * POST to guessing_competition/generate_bill/ carrying a room id and a list of string maps, with
 * setJson(true) set at construction.
 */
package com.solrenor.brother.request;

import java.util.ArrayList;
import java.util.HashMap;

import com.solrenor.brother.api.ApiRequest;

public class GenerateBillRequest extends ApiRequest {

	public String roomid;

	public ArrayList<HashMap<String, String>> list;

	public GenerateBillRequest() {
		super("guessing_competition/generate_bill/", "POST");
		this.setJson(true);
	}
}
