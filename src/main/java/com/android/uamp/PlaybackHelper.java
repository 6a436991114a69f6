package com.android.uamp;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the skip mode (1 queue loop, 2 single loop, 3 random) in the default shared preferences,
 * where the screens and MusicService read the same value.
 */
public class PlaybackHelper {
    private static final String KEY_SKIP_MODE = "skip_mode";
    private final Context context;

    public PlaybackHelper(Context context) {
        this.context = context;
    }

    public int getSkipMode() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_SKIP_MODE, 1);
    }

    public void setSkipMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_SKIP_MODE, mode).apply();
    }

    /**
     * 1 → 2 → 3 → 1.
     */
    public int nextSkipMode(int mode) {
        return mode % 3 + 1;
    }
}
