package com.zalritor.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (login, server addresses, FSU WiFi, last selections) kept in one private
 * SharedPreferences file. A missing string reads as "", a missing number as 0 and a missing
 * flag as false.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "monitor_prefs";

    /** Key of the photo size chosen for uploads: 1 low, 2 medium, 3 high. */
    private static final String KEY_PHOTO_QUALITY = "photo_quality";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /** Sets the flag under key to true. */
    public static void saveFlag(Context context, String key) {
        putBoolean(context, key, true);
    }

    /** The photo size for uploads, medium (2) until one is chosen. */
    public static int getPhotoQuality(Context context) {
        return getPrefs(context).getInt(KEY_PHOTO_QUALITY, 2);
    }
}
