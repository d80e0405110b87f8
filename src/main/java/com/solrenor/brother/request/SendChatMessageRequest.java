/*
 * Posts a chat message to user/chat/ with a type string, int chattype and chatid, atids, note text
 * and a java.io.File.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;
import java.io.File;

public class SendChatMessageRequest extends ApiRequest{
    public String type;
    public int chattype;
    public int chatid;
    public String atids;
    public String note;
    public File file;

    public SendChatMessageRequest() {
        super("user/chat/", "POST");
    }
}
