/*
 * Holds an ad as string key-value pairs plus a block of HTML text.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.HashMap;

public class AdResponse extends BaseResponse {
	public HashMap<String, String> ad;
    public String htmlData;
}
