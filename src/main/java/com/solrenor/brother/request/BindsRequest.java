/*
 * A request to user/binds/ with no fields; the method is left to the one-argument ApiRequest
 * constructor.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BindsRequest extends ApiRequest {
  public BindsRequest() {
    super("user/binds/");
  }
}
