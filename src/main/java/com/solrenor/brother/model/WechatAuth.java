/*
 * Plain WeChat auth result: openid, tokens, profile fields, unionid, scope, expires_in and
 * errcode.
 */
package com.solrenor.brother.model;

public class WechatAuth {
	public String openid;
	public String access_token;
	public String refresh_token;
	public String nickname;
	public int sex;
	public String headimgurl;
	public String unionid;
	public String scope;
	public int expires_in;

	/**
	 * Compared with the int errcode.
	 */
	public static final int REFRESH_TOKEN_TIMEOUT_ERROR = 40030;  //触发刷新TOKEN错误码

    public int errcode;
}
