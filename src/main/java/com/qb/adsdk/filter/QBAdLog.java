/*
 * Logs under the QBAdSdk tag at debug, warning and error levels, filling {} markers from the
 * arguments before the text reaches android.util.Log.
 */
package com.qb.adsdk.filter;

import android.util.Log;

/**
 * Ad SDK log over android.util.Log; messages use "{}" placeholders filled from the arguments in
 * order.
 */
public class QBAdLog {
    private static final String TAG = "QBAdSdk";

    public static boolean isDebug() {
        // A tag's default level is INFO, so this stays false unless the QBAdSdk level is lowered
        // with a log.tag system property.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(Throwable t, String msg, Object... args) {
        Log.e(TAG, format(msg, args), t);
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is returned unchanged, so a literal {} stays, and a null
        // msg is returned as null.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", start);
            // Arguments beyond the last marker are dropped here; markers beyond the last argument
            // stay as text, so format("a {} b {}", 1) gives "a 1 b {}".
            if (at < 0) {
                break;
            }
            // append writes "null" for a null argument.
            sb.append(msg, start, at).append(arg);
            start = at + 2;
        }
        return sb.append(msg.substring(start)).toString();
    }
}
