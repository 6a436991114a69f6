/*
 * Implements AnalyticsTracker through a lazily created, process-wide instance whose constructor
 * ignores its Context. Each event or screen becomes one info line under the tag "Analytics".
 */
package com.lordavia.musictracker.analytics.google;

import android.content.Context;
import android.util.Log;

import com.lordavia.musictracker.analytics.AnalyticsTracker;

/**
 * Stands in for Google Analytics, an outside service: events and screens are only logged.
 */
public class GoogleAnalyticsTracker implements AnalyticsTracker {
    private static final String TAG = "Analytics";
    private static GoogleAnalyticsTracker instance;

    public GoogleAnalyticsTracker(Context context) {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is unused.
     */
    public static synchronized GoogleAnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker(context);
        }
        return instance;
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        // The three parts are joined with " / ", and null parts print as "null".
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
