/*
 * Loads the native library "edd" when the class is first used and exposes its key material to
 * ApiClient: getStore1 and getKeyArray1 give the client key store and its password, and getStore2
 * the trust store used below Android N.
 */
package com.solrenor.brother.api;

import java.security.KeyStore;

public class NativeLib {
    static {
        System.loadLibrary("edd");
    }

    public static native char[] getKeyArray1();
    public static native KeyStore getStore1();
    public static native KeyStore getStore2();
    public static native int setRelease();
}
