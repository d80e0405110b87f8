/*
 * Implements Logger by passing each tag, message and throwable straight to android.util.Log at
 * debug, warning or error level.
 */
package com.daasuu.mp4compose.logger;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

}
