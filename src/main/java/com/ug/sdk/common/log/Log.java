/*
 * Passes each tag and message straight to android.util.Log at the matching level. The
 * three-argument e also passes the throwable, so its stack trace is logged.
 */
package com.ug.sdk.common.log;

/**
 * SDK日志输出，转发到 android.util.Log
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, msg, e);
    }
}
