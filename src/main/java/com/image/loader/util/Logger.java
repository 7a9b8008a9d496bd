/*
 * Writes the library's messages to the Android log under ImageLoader.TAG, routing debug, warn,
 * error and exception output through one private formatter.
 */
package com.image.loader.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Centralize error logging.
 */
public final class Logger {

    /**
     * Debug messages are dropped unless debugEnabled is set, while logEnabled gates every level;
     * both are volatile so a change made on one thread is seen by others.
     */
    private static volatile boolean debugEnabled = false;
    private static volatile boolean logEnabled = true;

    private static void log(int priority, Throwable ex, String message, Object... args) {
        if (logEnabled) {
            // String.format runs only when arguments are given, so a message containing a percent
            // sign but no arguments is logged unchanged.
            if (args.length > 0) {
                message = String.format(message, args);
            }

            String log;
            if (ex == null) {
                log = message;
            } else {
                // logException passes a null message, so the exception's own message heads the
                // stack trace.
                String logMessage = message == null ? ex.getMessage() : message;
                String trace = Log.getStackTraceString(ex);
                log = String.format("%1$s\n%2$s", logMessage, trace);
            }
            Log.println(priority, ImageLoader.TAG, log);
        }
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void logException(Throwable ex) {
        log(Log.ERROR, ex, null);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }
}
