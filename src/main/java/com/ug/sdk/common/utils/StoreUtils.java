/*
 * Wraps SharedPreferences for the SDK's small persisted values. Every call reopens the same
 * private file by name, so all keys share one namespace and must not collide.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，所有数据保存在同一个SharedPreferences文件中
 */
public class StoreUtils {

    private static final String PREFS_NAME = "ug_sdk_store";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background. The in-memory copy is updated at once, so a read
        // right after already sees the new value.
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * 不存在时返回null
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
