/*
 * A small user summary with two int ids; it is not a BaseResponse.
 */
package com.solrenor.brother.match;

public class UserBrief {
    public int uid;
    public int id;
    public String nickname;
    public String cover;
}
