/*
 * Sends an id and a password to jianghu/apply_pay_handle/ using ApiRequest's default HTTP method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ApplyPayHandleRequest extends ApiRequest
{
	public ApplyPayHandleRequest()
	{
		super("jianghu/apply_pay_handle/");
	}
	
	public String id;
	
	public String password;
}
