/*
 * Holds four int counters beside a list of Friend entries.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import java.util.ArrayList;

public class AssignUserResponse extends BaseResponse {

    public int total;
    public int idx;
    public int size;
    public int count;
    /**
     * Starts as an empty list rather than null, so callers can iterate over it without a null
     * check.
     */
    public ArrayList<Friend> vs = new ArrayList<Friend>();

}
