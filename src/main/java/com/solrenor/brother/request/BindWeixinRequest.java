/*
 * A POST to user/bindweixin/ carrying a WeChat openid and unionid, nickname, sex, avatar url, app
 * type, token and its expiry as fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BindWeixinRequest extends ApiRequest {
	public String openid;
	public String nickname;
	public int sex;
	public String headimgurl;
	public String apptype;
	public String token;
	public String unionid;
	public String expires;
	
	public BindWeixinRequest() {
		super("user/bindweixin/", "POST");
	}

}
