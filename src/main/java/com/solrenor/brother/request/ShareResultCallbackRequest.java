/*
 * Reports a successful share to jianghu/share_result_callback/. It sends the shared game's id and
 * a share source such as wx or qq.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 分享回调，如：分享橙子成功
 */
public class ShareResultCallbackRequest extends ApiRequest
{
	public ShareResultCallbackRequest()
	{
		super("jianghu/share_result_callback/");
	}

	/** 分享成功的情况下，传入对应的活动ID,gameid */
	public String id;
	/** 分享的来源 如：wx(微信),wb(微博),qq(QQ),Sms(短信),others(其他),shouzhong */
	public String share_source;
}
