/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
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
