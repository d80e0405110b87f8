/*
 * Reads user/chathistory/ for a chat type and chat id from a start id, limited by size; all four
 * are ints.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetChatHistoryRequest extends ApiRequest{
    public int chattype;
    public int chatid;
    public int startid;
    public int size;

    public GetChatHistoryRequest() {
        super("user/chathistory/");
    }
}
