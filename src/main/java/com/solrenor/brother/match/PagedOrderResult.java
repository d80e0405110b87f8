/*
 * Holds five int counters, including start, and a ChatMessage list that starts empty rather than
 * null.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.ChatMessage;
import java.util.ArrayList;

public class PagedOrderResult extends BaseResponse {
    public int total;
    public int idx;
    public int size;
    public int count;
    public int start;
    public ArrayList<ChatMessage> vs = new ArrayList<>();
}
