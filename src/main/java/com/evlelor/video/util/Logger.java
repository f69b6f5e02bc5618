package com.evlelor.video.util;

import android.util.Log;

/**
 * Facade for logging operations.
 */
public class Logger {

    /**
     * Always returns false, so every method below does nothing and no Log call is ever reached.
     * Callers still build their message strings before calling. logLevel takes the
     * android.util.Log level constants.
     */
    public static boolean isLoggable(int logLevel) {
        return false;
    }

    /**
     * Sends a debug log-trace.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     */
    public static void debug(String tag, String msg) {
        // The level is checked before Log.d, so a disabled level produces no output.
        if (isLoggable(Log.DEBUG)) Log.d(tag, msg);
    }
    
    /**
     * Sends an info log-trace.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     */
    public static void info(String tag, String msg) {
        if (isLoggable(Log.INFO)) Log.i(tag, msg);
    }

    /**
     * Sends a warning log-trace.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     */
    public static void warn(String tag, String msg) {
        if (isLoggable(Log.WARN)) Log.w(tag, msg);
    }

    /**
     * Sends a warning log-trace containing message log-trace and throwable.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     * @param throwable The {@link Throwable} containing the Throwable to be logged.
     */
    public static void warnThrowable(String tag, String msg, Throwable throwable) {
        // The throwable is passed to Log.w, which adds its stack trace to the message.
        if (isLoggable(Log.WARN)) Log.w(tag, msg, throwable);
    }

    /**
     * Sends a error log-trace.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     */
    public static void error(String tag, String msg) {
        if (isLoggable(Log.ERROR)) Log.e(tag, msg);
    }

    /**
     * Sends an error log-trace containing message log-trace and throwable.
     * 
     * @param tag The {@link String} containing the tag.
     * @param msg The {@link String} containing the message log-trace.
     * @param throwable The {@link Throwable} containing the Throwable to be logged.
     */
    public static void errorThrowable(String tag, String msg, Throwable throwable) {
        if (isLoggable(Log.ERROR)) Log.e(tag, msg, throwable);
    }

}
