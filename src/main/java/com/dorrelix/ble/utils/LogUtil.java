/*
 * Writes each SDK log line to logcat at the given level and also passes it to the app's log()
 * callback. That callback is looked up from DorreLixBleConfig on every call, so parameters set
 * later still receive later lines.
 */
package com.dorrelix.ble.utils;

import android.util.Log;

import com.dorrelix.ble.DorreLixBleConfig;

/**
 * SDK 日志：写入 logcat，并交给应用
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toApp(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toApp(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toApp(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toApp(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // The app gets the stack trace appended after a newline, since log() takes only text.
        toApp(tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    private static void toApp(String tag, String msg) {
        DorreLixBleConfig.getInstance().getDorreLixBlePubParams().log(tag, msg);
    }
}
