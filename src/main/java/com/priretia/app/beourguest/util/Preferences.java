package com.priretia.app.beourguest.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes simple values in the app's single private preferences file. Writes use commit(),
 * so a value is readable right after it is written.
 */
public class Preferences {

    private static final String PREF_NAME = "beourguest_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * A null value removes the key, so later reads return their default.
     */
    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }
}
