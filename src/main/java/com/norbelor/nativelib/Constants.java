/*
 * Process-wide switch, off by default, that other classes check before writing debug log lines.
 */
package com.norbelor.nativelib;

public class Constants {
    private static boolean LOCAL_DEBUG = false;

    public static void setDebugLoggingEnabled(boolean bDebugEnabled) {
        LOCAL_DEBUG = bDebugEnabled;
    }

    public static boolean isDebugLoggingEnabled() {
        return LOCAL_DEBUG;
    }
}
