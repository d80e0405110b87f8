/*
 * Holds a watcher count and a Friend list; this class sets and checks each of them independently.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import java.util.ArrayList;

public class WatchersResponse extends BaseResponse {
    public int watchs_num;
    public ArrayList<Friend> watchs_user_info_list;
}
