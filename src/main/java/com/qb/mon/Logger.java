package com.qb.mon;

import android.util.Log;

public class Logger {
    private static final String TAG = "QbMon";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
