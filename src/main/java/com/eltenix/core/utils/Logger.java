/*
 * Sends debug and error lines to Android's log under one fixed tag.
 */
package com.eltenix.core.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "ElteNix";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
