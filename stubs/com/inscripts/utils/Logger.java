/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.utils;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String message) {
        Log.e("Logger", message);
    }
}
