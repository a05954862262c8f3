/*
 * Stores values as strings in the app's private "cache" preferences file, reached through
 * TrackingApplication with no Context needed.
 */
package com.galravio.vehichletracking_main_x6.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravio.vehichletracking_main_x6.application.TrackingApplication;

public class CommonUtil {
    private static SharedPreferences getSharedPreferences() {
        return TrackingApplication.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static void setPreferences(String key, Object value) {
        // Any value is saved as its String.valueOf text, so 5 is read back as "5" and null as
        // "null".
        getSharedPreferences().edit().putString(key, String.valueOf(value)).apply();
    }

    // 没有保存过时返回 ""
    public static <T> T getPreference(String key, Class<T> type) {
        // The stored value is always a String, so type must be String or Object; other types throw
        // ClassCastException.
        return type.cast(getSharedPreferences().getString(key, ""));
    }
}
