/*
 * POST to guessing_competition/create_guessing_competition/ that creates a guessing competition in
 * a room. It sends the red and blue sides, their multiples, the content and an odds type.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CreateCompetitionRequest extends ApiRequest {
	
	public String roomid,red,blue,content,red_multiple,blue_multiple;
	
	public int odds_type;
	
	public CreateCompetitionRequest()
	{
		super("guessing_competition/create_guessing_competition/","POST");
	}
}
