/*
 * Reads and writes single values in one fixed private preferences file, choosing the typed getter
 * or putter by the runtime class of the value or default. put saves through EditorCompat, which
 * prefers asynchronous apply and falls back to synchronous commit. get returns a value of the
 * default's type, so callers cast to match what they stored.
 */
package com.dorvodex.scratch;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefUtils {
    public static void put(Context context, String key, Object param) {
        String name = "test_user";
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (param instanceof String) {
            editor.putString(key, (String) param);
        } else if (param instanceof Integer) {
            editor.putInt(key, (Integer) param);
        } else if (param instanceof Boolean) {
            editor.putBoolean(key, (Boolean) param);
        } else if (param instanceof Float) {
            editor.putFloat(key, (Float) param);
        } else if (param instanceof Long) {
            editor.putLong(key, (Long) param);
        } else {
            // Any other type, including Double, is stored as its toString() text; a null param
            // throws NullPointerException here.
            editor.putString(key, param.toString());
        }
        EditorCompat.apply(editor);
    }

    public static Object get(Context context, String key, Object defaultObj) {
        String name = "test_user";
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The default's class picks the getter, and SharedPreferences throws ClassCastException if
        // the key holds another type; a null or unsupported default returns null without reading.
        if (defaultObj instanceof String) {
            return preferences.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return preferences.getLong(key, (Long) defaultObj);
        } else {
            return null;
        }
    }

    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; it is null when the editor type has no
         * apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused2) {
            } catch (InvocationTargetException unused3) {
            }
            // Reached when apply is absent or its reflective call throws, so the edit is still
            // written synchronously.
            editor.commit();
        }
    }
}
