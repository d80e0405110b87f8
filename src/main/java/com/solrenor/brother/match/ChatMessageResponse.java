/*
 * Pairs an int id with a single ChatMessage as its content.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.ChatMessage;

public class ChatMessageResponse extends BaseResponse {
	public int id;
	public ChatMessage content;
}
