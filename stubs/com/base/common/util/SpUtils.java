// Stand-in for the common preferences helper: values in the SharedPreferences file of the given name.
package com.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String file, String key) {
        return prefs(context, file).getFloat(key, 0f);
    }

    public static int getInt(Context context, String file, String key) {
        return prefs(context, file).getInt(key, 0);
    }

    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return prefs(context, file).getBoolean(key, false);
    }

    public static void putFloat(Context context, String file, String key, float value) {
        prefs(context, file).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }
}
