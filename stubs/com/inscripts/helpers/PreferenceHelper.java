/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.helpers;

import android.content.Context;

public class PreferenceHelper {
    public static final String FILE = "beldetro";
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void save(String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
