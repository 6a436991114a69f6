/*
 * Reads and writes a single integer search-platform choice in the default shared preferences under
 * the key search_platform. A read returns 2 when nothing is stored, and writes use apply, so they
 * are persisted asynchronously.
 */
package com.lordavia.musictracker.ads;

import android.content.Context;
import android.preference.PreferenceManager;

public class SearchPlatformPrefs {
    public static String searchPlatformKey = "search_platform";

    public static int getSearchPlatform(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(searchPlatformKey, 2);
    }

    public static void setSearchPlatform(Context context, int provider) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(searchPlatformKey, provider).apply();
    }
}
