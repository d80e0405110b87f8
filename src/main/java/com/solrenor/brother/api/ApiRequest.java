/*
 * Describes one API call: path, HTTP method, JSON or form encoding, and cache save time. ApiClient
 * turns the public fields of subclasses, plus deviceid, into request parameters, while the private
 * fields here only steer how the request is built.
 */
package com.solrenor.brother.api;

import java.io.Serializable;

public class ApiRequest implements Serializable {

    private boolean isSync = false;
    public String deviceid;
    private String mMethod;
    private String mUrlAddr;
    // save for cache, 0 = do not use cache
    private int mSavetime;
    private boolean isJson;

    /**
     * With only a path, the method defaults to GET, so parameters go into the query string.
     */
    public ApiRequest(String path) {
        mUrlAddr = path;
        this.mMethod = "GET";
    }

    public ApiRequest(String path, String method) {
        mUrlAddr = path;
        this.mMethod = method;
    }

    public boolean isJson() {
        return isJson;
    }

    public String getMethod() {
        // Upper-casing lets callers pass "post" or "get" and still match ApiClient's "GET" check.
        return mMethod.toUpperCase();
    }

    public int getSaveTime() {
        return mSavetime;
    }

    public ApiRequest setJson(boolean json) {
        isJson = json;
        return this;
    }

    /**
     * The setters return this, so calls can be chained, as in new
     * ApiRequest("x").setSaveTime(60000).setJson(true).
     */
    public ApiRequest setSaveTime(int saveTime) {
        mSavetime = saveTime;
        return this;
    }

    public ApiRequest setUrl(String path) {
        mUrlAddr = path;
        return this;
    }

    public String getUrl() {
        // Holds only the path; the full address is always API_URL followed by the path.
        return ApiConstants.API_URL + mUrlAddr;
    }

}
