/*
 * Base type that responses are parsed into; ApiClient puts the raw JSON text in responseString
 * after parsing.
 */
package com.solrenor.brother.api;

public class BaseResponse {

    public int error_code;
    // 错误详细描述
    public String error_descr;

    public String responseString;

}
