/*
 * Sends error messages to Android's log under one fixed tag.
 */
package com.fentero.xf.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "SRModule";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
