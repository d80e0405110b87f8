/*
 * POST to golf_bill/delete_golf_bill/ that deletes the golf bill with the given id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteGolfBillRequest extends ApiRequest {

	public String id;

	public DeleteGolfBillRequest() {
		super("golf_bill/delete_golf_bill/", "POST");
	}

}
