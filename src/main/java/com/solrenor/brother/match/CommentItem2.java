/*
 * Not a BaseResponse; holds one comment entry together with its author and related post.
 */
package com.solrenor.brother.match;

public class CommentItem2 {
    public String id;
    public String addtime;
    public String comm_content;
    public UserInfoResponse user_info;
    public com.solrenor.brother.model.Post post_info;
    public String action;
}
