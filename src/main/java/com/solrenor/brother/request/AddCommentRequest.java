/*
 * Carries an id, a pid and a message text to the post/addcomm/ path, sent with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class AddCommentRequest extends ApiRequest{
    public String id;
    public String pid;
    public String message;

    public AddCommentRequest() {
        super("post/addcomm/", "POST");
    }
}
