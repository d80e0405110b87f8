/*
 * A BaseResponse subclass that adds one ChatMessage field, chat_info, and a fixed
 * serialVersionUID.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.ChatMessage;

public class ChatInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	public ChatMessage chat_info;
}
