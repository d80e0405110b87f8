/*
 * Fetches all provinces from cloud/get_all_provinces/. It takes no parameters.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ProvincesRequest extends ApiRequest {
	public ProvincesRequest(){
		super("cloud/get_all_provinces/");
	}

}
