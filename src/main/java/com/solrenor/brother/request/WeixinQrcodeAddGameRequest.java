/*
 * Joins a game from a WeChat QR code through game/weixin_qrcode_add_game/, sending id and renew.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class WeixinQrcodeAddGameRequest extends ApiRequest {
	public WeixinQrcodeAddGameRequest() {
		super("game/weixin_qrcode_add_game/");
	}

	public int id, renew;
}
