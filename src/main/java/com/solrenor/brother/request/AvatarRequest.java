/*
 * POST to user/avatar/ that uploads the user's avatar image from the file field.
 */
package com.solrenor.brother.request;

import java.io.File;

import com.solrenor.brother.api.ApiRequest;

/** 头像上传 */
public class AvatarRequest extends ApiRequest
{
	public AvatarRequest()
	{
		super("user/avatar/", "POST");
	}

	/** 头像 */
	public File file;

}
