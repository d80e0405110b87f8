/*
 * Static helpers that read and write single typed values in one app-private SharedPreferences file
 * named "golf_prefer_name". Every call reopens that file by name, so all methods share one store,
 * and a value written by putX is read back by getX with the same key. Writes use apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after a
 * write already sees the new value. When the context is null, each method does nothing or returns
 * a fixed fallback.
 */
package com.solrenor.brother;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    /**
     * Passing a null value removes the key, since SharedPreferences treats putString(key, null)
     * like remove(key).
     */
    public static void putString(Context context, String key, String value) {
        if(context == null) {
            return;
        }
        // MODE_PRIVATE keeps the file readable only by this app; the same name must be used in
        // every method, or values would be split across files.
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if(context == null) {
            return "";
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        // defValue is returned only when the key is absent; a null context returns an empty string
        // instead, whatever defValue is.
        return sp.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if(context == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if(context == null) {
            return 0;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example one written by putLong.
        return sp.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if(context == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        if(context == null) {
            return 0L;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if(context == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if(context == null) {
            return false;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * All keys go into one editor, so they are removed together by a single apply(). A null
     * context, null array or empty array does nothing, and removing a key that is not stored has
     * no effect.
     */
    public static void remove(Context context, String... keys) {
        if(context == null || keys == null || keys.length == 0) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("golf_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for(String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
