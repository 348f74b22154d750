/*
 * Sends info and error messages to the Android log, all under the one tag SyteVo.
 */
package com.sytevo.lantian.vhaiw;

import android.util.Log;

public class KHLog {
    static final String TAG = "SyteVo";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
