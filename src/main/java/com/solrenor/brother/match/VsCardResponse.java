/*
 * A BaseResponse subclass whose vs field is a list of Invitee entries; several responses reuse the
 * name vs for other types.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Invitee;
import java.util.ArrayList;

public class VsCardResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public ArrayList<Invitee> vs;
	

}
