/*
 * A BaseResponse subclass describing a version: an is_forced int, version name and code, url,
 * descr, release time and an md5file string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class VersionUpdateInfo extends BaseResponse {
	public int is_forced;
	public String version;
	public String url;
	public String descr;
	public int version_code;
	public String release_time;
	public String md5file;
}
