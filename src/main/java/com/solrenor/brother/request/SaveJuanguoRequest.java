/*
 * POST to gamble/savejuanguo/ for one gamble id, sending a juanguo type and juanguo points as JSON
 * text.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SaveJuanguoRequest extends ApiRequest {

	public SaveJuanguoRequest() {
		super("gamble/savejuanguo/", "POST");
	}

	public String gambleid, juanguo_type;

	public String juanguo_point;// json string，用双引号引上

}
