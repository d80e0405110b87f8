/*
 * A POST to game/invitation_card/ carrying gameid plus team, chatgroup and p2p, all as strings.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class InvitationCardRequest extends ApiRequest {
	public String gameid;
    public String team;
    public String chatgroup;
    public String p2p;

    public InvitationCardRequest() {
		super("game/invitation_card/", "POST");
	}
	
	
}
