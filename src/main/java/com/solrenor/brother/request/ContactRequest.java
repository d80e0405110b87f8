/*
 * POST to user/contact/ for the contact-us form, sending a uuid and a screenshot file.
 */
package com.solrenor.brother.request;

import java.io.File;

import com.solrenor.brother.api.ApiRequest;

/** 联系我们 */
public class ContactRequest extends ApiRequest
{
	public ContactRequest()
	{
		super("user/contact/", "POST");
	}

	public String uuid;

	/** 截图 */
	public File file;
}
