/*
 * Changes a group's name and descr through user/groupmodify/ over POST, keyed by a numeric group
 * id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ModifyUserGroupRequest extends ApiRequest{
    public int groupid;
    public String name;
    public String descr;
    public ModifyUserGroupRequest() {
        super("user/groupmodify/", "POST");
    }
}
