/*
 * A POST to post/my_new_feed/ carrying one int id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class MyNewFeedRequest extends ApiRequest {
  public MyNewFeedRequest() {
    super("post/my_new_feed/", "POST");
  }
  public int id;
}
