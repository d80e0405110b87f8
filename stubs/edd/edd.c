/*
 * Stand-in for the app's native library "edd" (api/NativeLib). It holds no key material: the
 * client key store it hands out is empty, its password is empty, and getStore2 gives null, which
 * makes the platform's own trust store the one that checks the server.
 */
#include <jni.h>

JNIEXPORT jcharArray JNICALL Java_com_solrenor_brother_api_NativeLib_getKeyArray1(JNIEnv *env, jclass cls) {
    return (*env)->NewCharArray(env, 0);
}

JNIEXPORT jobject JNICALL Java_com_solrenor_brother_api_NativeLib_getStore1(JNIEnv *env, jclass cls) {
    jclass ks = (*env)->FindClass(env, "java/security/KeyStore");
    jmethodID defaultType = (*env)->GetStaticMethodID(env, ks, "getDefaultType", "()Ljava/lang/String;");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, ks, "getInstance", "(Ljava/lang/String;)Ljava/security/KeyStore;");
    jmethodID load = (*env)->GetMethodID(env, ks, "load", "(Ljava/io/InputStream;[C)V");
    jobject type = (*env)->CallStaticObjectMethod(env, ks, defaultType);
    jobject store = (*env)->CallStaticObjectMethod(env, ks, getInstance, type);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, store, load, NULL, NULL);
    return store;
}

JNIEXPORT jobject JNICALL Java_com_solrenor_brother_api_NativeLib_getStore2(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_solrenor_brother_api_NativeLib_setRelease(JNIEnv *env, jclass cls) {
    return 0;
}
