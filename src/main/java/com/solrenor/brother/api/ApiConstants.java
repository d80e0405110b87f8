/*
 * Base addresses that request paths are joined to: API_URL prefixes every ApiRequest URL, and the
 * two web bases serve getWebUrl and getWebApiUrl.
 */
package com.solrenor.brother.api;

public class ApiConstants {

    public static final String API_URL = "https://apis.service.example/v17/";
    public static final String WEB_API_URL = "http://api.service.example/web/";
    public static final String WEB_URL = "https://web.service.example/";
    public static final String API_HOST = "api.service.example";
    public static final int API_PORT = 1888;
}
