/*
 * Holds a user's ids, names, and the bound emails, weixins and mobiles as lists of string maps.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo extends BaseResponse {
    public int uid;
    public int id;
    public String nickname;
    public String username;
    public ArrayList<HashMap<String, String>> emails;
    public ArrayList<HashMap<String, String>> weixins;
    public ArrayList<HashMap<String, String>> mobiles;
    public String mobile;

    /**
     * Prefers uid when it is positive and otherwise falls back to id; for example, uid 0 and id 42
     * gives 42.
     */
    public int resolveUid() {
        if (uid > 0) {
            return uid;
        }
        return id;
    }
}
