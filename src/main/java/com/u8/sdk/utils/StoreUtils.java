package com.u8.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * U8's small key-value store in the app's preferences: the logged-in user's ids
 * ("uid", "channel_uid").
 */
public class StoreUtils {
    private static final String NAME = "u8_sdk_store";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public static String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    /** Stores value; null removes the key. */
    public static void putString(Context ctx, String key, String value) {
        if (value == null) {
            prefs(ctx).edit().remove(key).apply();
        } else {
            prefs(ctx).edit().putString(key, value).apply();
        }
    }
}
