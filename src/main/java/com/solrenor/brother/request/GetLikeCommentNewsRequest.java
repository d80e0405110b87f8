/*
 * Pages post/get_like_comment_news/ with int idx and size, both 0 unless set.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetLikeCommentNewsRequest extends ApiRequest{
    public int idx;
    public int size;
    public GetLikeCommentNewsRequest() {
        super("post/get_like_comment_news/");
    }
}
