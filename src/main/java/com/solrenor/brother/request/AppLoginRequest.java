/*
 * POST request to user/app_login/ for a native app login with a WeChat account. It carries the
 * openid, unionid, profile fields, access token, expiry and app type.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 调用app，原生登陆
 */
public class AppLoginRequest extends ApiRequest
{
	public AppLoginRequest()
	{
		super("user/app_login/", "POST");
	}

	public String openid;
	public String unionid;
	public String nickname;
	public String headimgurl;
	public int sex;
	public String token;//微信token
	public String expires;//微信token
	public String apptype;//应用类型：目前支持 weixin

}
