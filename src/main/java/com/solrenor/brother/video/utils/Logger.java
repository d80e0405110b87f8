/*
 * Debug logger that tags each message with the caller's simple class name, method and line,
 * prefixed by TAG, for example "brotherTag:Foo.bar(L:12)". It sends the message to callback when
 * one is set, otherwise to Log.e. enabled gates everything.
 */
package com.solrenor.brother.video.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static String TAG = "brotherTag";
    public static boolean enabled;
    public static LogCallback callback;

    public interface LogCallback {
        void e(String TAG, String msg);
    }

    public static void log(String msg) {
        if (!enabled) {
            return;
        }

        // This local shadows the static TAG; formatTag still reads the static field.
        String TAG = formatTag(getCallerElement());
        if (callback != null) {
            callback.e(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }

    private static String formatTag(StackTraceElement element) {
        String name = element.getClassName();
        String tag = String.format("%s.%s(L:%d)", name.substring(name.lastIndexOf(".") + 1),
                element.getMethodName(), element.getLineNumber());
        if (!TextUtils.isEmpty(TAG)) {
            tag = TAG + ":" + tag;
        }
        return tag;
    }

    /**
     * Fixed stack depth that is valid only when reached through log(); other call paths return a
     * different frame.
     */
    public static StackTraceElement getCallerElement() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // frame of the code that called log()
        return traceElements[4];
    }
}
