/*
 * Sends one note text to user/feedback/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SubmitFeedbackRequest extends ApiRequest{
    public String note;

    public SubmitFeedbackRequest() {
        super("user/feedback/", "POST");
    }
}
