package com.shenma.tvlauncher.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    /**
     * The int stored under key in the app's default SharedPreferences, else defValue.
     */
    public static int getInt(Context context, String key, int defValue) {
        // A missing key gives defValue, and a non-int value under key throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
