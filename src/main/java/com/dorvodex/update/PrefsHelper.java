/*
 * Reads, writes and removes values in the app's default SharedPreferences, with an int type code
 * choosing between boolean (2) and int (any other code).
 */
package com.dorvodex.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences by type code: 0 int, 2 boolean. An absent key gives the type's default.
 */
public class PrefsHelper {

    public static Object get(Context context, String key, int type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any code other than 2, not only 0, reads the value as an int.
        if (type == 2) {
            return prefs.getBoolean(key, false);
        }
        return prefs.getInt(key, 0);
    }

    public static void put(Context context, String key, Object value, int type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (type == 2) {
            // For type 2 the value must be a Boolean, otherwise the cast throws; for other codes
            // it must be an Integer.
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        // apply() writes to disk in the background, but a following get already sees the new value
        // in memory.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
