/*
 * POST to consumption/userCodeVerification/ that verifies a membership card number together with a
 * mobile number.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 会员卡验证
 */
public class UserCodeVerifyRequest extends ApiRequest
{
	/** 会员卡号 */
	public String code;
	/** 手机 */
	public String mobile;

	public UserCodeVerifyRequest()
	{
		super("consumption/userCodeVerification/", "POST");
	}
}
