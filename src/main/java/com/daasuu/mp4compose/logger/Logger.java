/*
 * Declares tagged logging at three levels; only error carries a Throwable.
 */
package com.daasuu.mp4compose.logger;

public interface Logger {

    void debug(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message, Throwable e);
}
