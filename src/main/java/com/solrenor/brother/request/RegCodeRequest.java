/*
 * A POST to user/regcode/ carrying one name string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class RegCodeRequest extends ApiRequest {
	public String name;
	
	public RegCodeRequest() {
		super("user/regcode/", "POST");
	}

}
