/*
 * Keeps the application context and a Handler bound to the main looper, so work posted through it
 * runs on the UI thread. AdManager calls load with add set to true and autoShow set to false.
 */
package com.lordavia.musictracker.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

public class AdScheduler {

    private boolean loading = false;

    private Vector<Object> pendingAds = new Vector<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context appContext;

    public AdScheduler(Context context) {
        appContext = context.getApplicationContext();
        initialize();

    }

    private void initialize() {

    }

    public void load(boolean add, boolean autoShow) {

    }
}
