/*
 * Asks cloud/check_if_could_reserve/ whether the price entry given by priceid can be reserved.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CheckReserveRequest extends ApiRequest
{
	
	public String priceid;
	
 
    public CheckReserveRequest()
    {
        super("cloud/check_if_could_reserve/");
    }
    

}
