/*
 * Reports one event made of a category, an action and a label.
 */
package com.lordavia.musictracker.analytics;

public interface AnalyticsTracker {
    void trackEvent(String category, String action, String label);
}
