/*
 * POST to user/delete_group_chat/ that deletes the group chat with the given numeric id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteGroupChatRequest extends ApiRequest {

	public DeleteGroupChatRequest() {
		super("user/delete_group_chat/", "POST");
	}

	public int id;


}
