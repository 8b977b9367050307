/*
 * Stores and reads values in a private SharedPreferences file named eltator_sdk, converting every
 * value to a string when it is written.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences. Values are kept as strings.
 */
public class SPUtils {

    private static final String FILE_NAME = "eltator_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // apply() makes the new value readable at once and writes it to disk in the background. A
        // null value is stored as the text "null".
        preferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // defaultObject must be a String or null, otherwise the cast throws. A stored 5 comes back
        // as "5".
        return preferences(context).getString(key, (String) defaultObject);
    }
}
