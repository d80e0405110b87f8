/*
 * Sends a single ids string to user/deltmp/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteTmpRequest extends ApiRequest{
    public String ids;

    public DeleteTmpRequest() {
        super("user/deltmp/", "POST");
    }
}
