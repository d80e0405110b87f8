/*
 * Sends numeric id, chattype and chatid to user/chatinfo/ with the GET method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetChatInfoRequest extends ApiRequest{
    public int id;
    public int chattype;
    public int chatid;

    public GetChatInfoRequest() {
        super("user/chatinfo/", "GET");
    }
}
