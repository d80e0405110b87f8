/*
 * Declares nothing beyond BaseResponse.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UploadCoverResponse extends BaseResponse {

}
