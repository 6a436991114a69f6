/*
 * Process-wide singleton that paces interstitial ad requests. maybeShowInterstitial counts calls
 * against a frequency read from ConfigManager and, when the count reaches a multiple, asks its
 * AdScheduler to load. hideAdView takes the given ad view out of layout with GONE.
 */
package com.lordavia.musictracker.stats;

import android.content.Context;
import android.view.View;

import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.widget.AdMobView;

import java.util.HashMap;

public class AdManager {

    private static AdManager instance;

    private AdScheduler interstitialLoader;

    private Context appContext;

    private final HashMap<String,Object> objectCache = new HashMap<>();

    private int showCount = 0;


    private AdManager(Context context) {
        appContext = context.getApplicationContext();
        interstitialLoader = new AdScheduler(appContext);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    public void maybeShowInterstitial() {
        int frequency = ConfigManager.getInstance(appContext).getConfiguration().getShowInterstitialFrequency();
        if (frequency > 0) {
            // Trace with frequency 3: calls 1 to 3 raise the count to 3, call 4 resets it, loads
            // and leaves it at 1, so loads fall on calls 4, 7, 10 and so on. A frequency of 0 or
            // less skips counting altogether.
            if (showCount != 0 && showCount % frequency == 0) {
                showCount = 0;
                interstitialLoader.load(true, false);
            }
            showCount++;
        }

    }

    public void onAdFailed(String placement) {

    }

    public void onAdShown(String placement) {

    }

    public void onAdClosed(String placement) {

    }

    public void hideAdView(String placeName, AdMobView adView) {
        adView.setVisibility(View.GONE);
    }
}
