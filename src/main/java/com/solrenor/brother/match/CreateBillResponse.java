/*
 * Returns one bill_url string beyond what BaseResponse carries.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class CreateBillResponse extends BaseResponse {

    public String bill_url;
}
