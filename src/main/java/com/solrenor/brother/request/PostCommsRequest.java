/*
 * A request to post/comms/ with a string id and int idx and size fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class PostCommsRequest extends ApiRequest {
  public PostCommsRequest() {
    super("post/comms/");
  }
public String id;
public int idx;
public int size;
}
