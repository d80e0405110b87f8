/*
 * Receives the outcome of ApiClient.requestAsync: onStart first, optionally onData with stale
 * cache, then onSuccess or onFailure, and onComplete last.
 */
package com.solrenor.brother.api;

public abstract class ApiCallback {

    public abstract void onSuccess(int statusCode, Object data);

    public abstract void onFailure(int statusCode, String responseText);

    public void onStart() {
    }

    public void onComplete() {
    }

    public void onData(Object data) {
    }
}
